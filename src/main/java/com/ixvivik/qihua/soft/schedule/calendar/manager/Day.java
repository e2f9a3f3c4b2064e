package com.ixvivik.qihua.soft.schedule.calendar.manager;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Day {
    public Day(org.joda.time.LocalDate p0, boolean p1) { }
    public org.joda.time.LocalDate getDate() { return null; }
    public String getText() { return null; }
}
