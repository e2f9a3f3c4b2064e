package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class LimitInfo implements java.io.Serializable {
    public String content;
}
