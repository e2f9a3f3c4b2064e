package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Companyfile implements java.io.Serializable {
    public String createtime;
    public String filename;
    public String filepath;
    public int id;
    public String localpath;
    public String sendname;
    public String subject;
}
