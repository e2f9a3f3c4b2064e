package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Recvremind implements java.io.Serializable {
    public int audioduration;
    public String audiofile;
    public String CreateTime;
    public int ID;
    public int NotifyId;
    public int NotifyMethod;
    public String RecvUsers;
    public int RemindType;
    public Integer SeeFlag;
    public String SendName;
    public String SendUser;
    public String StopTime;
    public String Subject;
}
