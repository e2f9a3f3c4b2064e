package com.iflytek.aiui;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class AIUIMessage {
    public AIUIMessage(int p0, int p1, int p2, String p3, byte[] p4) { }
}
