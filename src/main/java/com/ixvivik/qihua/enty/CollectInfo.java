package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CollectInfo implements java.io.Serializable {
    public String content;
    public String createtime;
    public int duration;
    public String filepath;
    public Integer filesize;
    public int id;
    public String peername;
    public int peeruser;
    public String picturefile;
    public String relationacc;
    public int relationid;
    public String subject;
    public int type;
}
