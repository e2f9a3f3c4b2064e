package com.iflytek.aiui;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public abstract class AIUIAgent {
    public static com.iflytek.aiui.AIUIAgent createAgent(android.content.Context p0, String p1, com.iflytek.aiui.AIUIListener p2) { return null; }
    public void destroy() {  }
    public void sendMessage(com.iflytek.aiui.AIUIMessage p0) {  }
}
