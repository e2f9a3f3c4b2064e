package com.iflytek.aiui;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
