package com.iflytek.aiui;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class AIUIEvent {
    public int arg1;
    public int arg2;
    public android.os.Bundle data;
    public int eventType;
    public String info;
}
