package com.ixvivik.qihua.soft.Voice.bean;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DynamicEntityData {
    public DynamicEntityData(String p0, String p1, String p2, String p3) { }
    public String idName;
    public String idValue;
    public String resName;
    public String syncData;
}
