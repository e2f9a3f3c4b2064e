package com.ixvivik.qihua.soft.Voice.bean;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class UsedStateBean {
    public String getState() { return null; }
}
