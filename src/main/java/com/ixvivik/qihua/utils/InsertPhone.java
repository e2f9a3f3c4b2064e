package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class InsertPhone {
    public void ContactNameByNumber(android.content.Context p0, String p1, com.ixvivik.qihua.enty.UserInfor p2) {  }
    public String getContactNameByPhoneNumber(android.content.Context p0, String p1) { return null; }
}
