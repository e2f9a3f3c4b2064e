package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ConfNoticeType implements java.io.Serializable {
    public int typeId;
    public String typeName;
}
