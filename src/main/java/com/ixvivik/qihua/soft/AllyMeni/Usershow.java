package com.ixvivik.qihua.soft.AllyMeni;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Usershow implements java.io.Serializable {
    public String compname;
    public String duty;
    public String industryname;
    public String pictrue;
    public String url;
    public String username;
}
