package com.ixvivik.qihua.listener;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface VersionUpdateLitener {
    void CallBackMessage(int p0, int p1, int p2, String p3, String p4, String p5);
}
