package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FlowText implements java.io.Serializable {
    public String content;
    public String crtime;
    public int msgID;
    public int userID;
    public com.ixvivik.qihua.enty.UserInfor userInfor;
}
