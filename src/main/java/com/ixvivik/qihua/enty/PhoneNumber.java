package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class PhoneNumber implements java.io.Serializable {
    public PhoneNumber(String p0, boolean p1) { }
    public String number;
}
