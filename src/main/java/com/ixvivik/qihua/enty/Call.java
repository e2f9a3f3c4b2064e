package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Call implements java.io.Serializable {
    public String callname;
    public String callnumber;
    public String calltime;
    public String calluser;
    public int count;
    public int duration;
    public int ID;
    public int Outcall;
    public int status;
    public int topstn;
    public com.ixvivik.qihua.enty.UserInfor userInfor;
    public int videoflag;
}
