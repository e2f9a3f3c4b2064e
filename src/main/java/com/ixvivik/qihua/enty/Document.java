package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Document implements java.io.Serializable {
    public String fileName;
    public String filePath;
    public long fileSize;
    public String fileType;
    public long lastmodified;
}
