package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class AppMessage implements java.io.Serializable {
    public String ExtData;
    public int ID;
    public String msgdesc;
    public String msgtime;
    public int relationid;
    public int SeeFlag;
    public int servtype;
}
