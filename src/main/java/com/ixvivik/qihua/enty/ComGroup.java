package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ComGroup implements java.io.Serializable {
    public int GroupID;
    public ArrayList<com.ixvivik.qihua.enty.CommonContact> GroupMembers;
    public String Groupname;
}
