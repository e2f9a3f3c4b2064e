package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Sendremind implements java.io.Serializable {
    public int audioduration;
    public String audiofile;
    public String CreateTime;
    public int ID;
    public int NotifyId;
    public int NotifyWho;
    public String RecvUsers;
    public int RemindType;
    public int sendfail;
    public String SendName;
    public String StopTime;
    public String Subject;
}
