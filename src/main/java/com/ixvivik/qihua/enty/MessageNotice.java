package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MessageNotice implements java.io.Serializable {
    public int gid;
    public int msgid;
    public String senddate;
    public String senduser;
    public String subject;
    public int type;
}
