package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ShopCategoryItemBean implements java.io.Serializable {
    public String getMallclassification_img() { return null; }
    public String getMallclassification_name() { return null; }
}
