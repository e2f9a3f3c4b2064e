package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class TelNotice implements java.io.Serializable {
    public int audioduration;
    public String audiofile;
    public int audiosize;
    public String CreateTime;
    public int draftflag;
    public int EndFlag;
    public int ID;
    public String Joined;
    public int mychoide;
    public int NeedAnswer;
    public String NotDecide;
    public String NotJoin;
    public String NotReceive;
    public String Received;
    public int recvflag;
    public String RecvUsers;
    public int RepeatInteval;
    public int RepeatTimes;
    public int SeeFlag;
    public int sendfail;
    public String SendName;
    public String SendUser;
    public int ServID;
    public String StopTime;
    public String Subject;
}
