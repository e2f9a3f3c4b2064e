package com.ixvivik.qihua.soft.schedule.calendar.manager;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Month {
    public List<com.ixvivik.qihua.soft.schedule.calendar.manager.Week> getWeeks() { return null; }
}
