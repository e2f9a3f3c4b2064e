package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface OnGestureTapListener {
    void onDoubleTap();
    void onLongPress();
    void onSingleTap();
}
