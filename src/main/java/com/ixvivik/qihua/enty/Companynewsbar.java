package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Companynewsbar implements java.io.Serializable {
    public Integer NewsBarID;
    public String NewsBarName;
}
