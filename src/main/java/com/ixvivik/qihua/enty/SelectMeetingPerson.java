package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class SelectMeetingPerson implements java.io.Serializable {
    public String Account;
    public int callState;
    public int isincompany;
    public String moble;
    public String name;
    public int selectedType;
    public com.ixvivik.qihua.enty.UserInfor userInfor;
}
