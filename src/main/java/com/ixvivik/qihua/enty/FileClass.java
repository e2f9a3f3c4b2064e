package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FileClass implements java.io.Serializable {
    public int fileclass;
    public int id;
    public String subject;
}
