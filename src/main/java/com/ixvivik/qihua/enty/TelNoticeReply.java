package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class TelNoticeReply implements java.io.Serializable {
    public String CreateTime;
    public int ID;
    public String SendContent;
    public com.ixvivik.qihua.enty.UserInfor userInfor;
}
