package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ApproveMsg implements java.io.Serializable {
    public String ExtData;
    public String fromname;
    public int fromuser;
    public int ID;
    public int LocalID;
    public String msgdesc;
    public String msgtime;
    public com.ixvivik.qihua.enty.NewsVo newsVo;
    public com.ixvivik.qihua.enty.Notice notice;
    public String Reason;
    public int ServID;
    public int servtype;
    public int State;
    public com.ixvivik.qihua.enty.YqflowInfo yqflowInfo;
}
