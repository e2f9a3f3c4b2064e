package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ChatGroup implements java.io.Serializable {
    public String Bulletin;
    public String GroupAccount;
    public int GroupID;
    public String Groupname;
    public ArrayList<String> images;
    public int UserAccount;
}
