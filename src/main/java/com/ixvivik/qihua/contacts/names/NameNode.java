package com.ixvivik.qihua.contacts.names;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class NameNode {
    public String deptStr;
    public boolean isFirstSection;
    public boolean isSurNameChar;
    public String letter;
    public com.ixvivik.qihua.enty.UserInfor userInfor;
}
