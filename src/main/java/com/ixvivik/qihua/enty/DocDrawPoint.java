package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DocDrawPoint implements java.io.Serializable {
    public DocDrawPoint(int p0, int p1) { }
    public DocDrawPoint(float p0, int p1) { }
}
