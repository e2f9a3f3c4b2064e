package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Flowapproval implements java.io.Serializable {
    public CharSequence content;
    public String crtime;
    public int state;
    public int userid;
    public com.ixvivik.qihua.enty.UserInfor userInfor;
}
