package com.ixvivik.qihua.components.update;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MemorySpaceCheck {
    public static boolean hasEnoughMemory(String p0) { return false; }
}
