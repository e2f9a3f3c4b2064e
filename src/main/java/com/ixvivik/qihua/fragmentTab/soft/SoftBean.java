package com.ixvivik.qihua.fragmentTab.soft;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class SoftBean implements java.io.Serializable {
    public String softIcon;
}
