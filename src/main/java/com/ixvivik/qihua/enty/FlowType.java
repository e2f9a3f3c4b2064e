package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FlowType implements java.io.Serializable {
    public String name;
    public int subtype;
}
