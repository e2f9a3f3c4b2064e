package com.ixvivik.qihua.components.photo;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ImageBean {
    public String getFolderName() { return null; }
    public void setFolderName(String p0) {  }
    public void setImageCounts(int p0) {  }
    public void setTopImagePath(String p0) {  }
}
