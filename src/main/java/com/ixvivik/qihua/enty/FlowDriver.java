package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FlowDriver implements java.io.Serializable {
    public int userid;
    public com.ixvivik.qihua.enty.UserInfor userInfor;
}
