package com.ixvivik.qihua.jni;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class QihuaArg {
    public String m_Arg1;
    public String m_Arg2;
    public String m_Arg3;
}
