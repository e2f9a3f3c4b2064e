package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Meeting implements java.io.Serializable {
    public ArrayList<com.ixvivik.qihua.enty.SelectMeetingPerson> Accounts;
    public String ConfTermId;
    public String CreateTime;
    public int EndFlag;
    public int ID;
    public String Subject;
}
