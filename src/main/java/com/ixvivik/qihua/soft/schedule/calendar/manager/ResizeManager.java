package com.ixvivik.qihua.soft.schedule.calendar.manager;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ResizeManager {
    public void onDraw() {  }
    public void onInterceptTouchEvent(android.view.MotionEvent p0) {  }
    public void onTouchEvent(android.view.MotionEvent p0) {  }
    public void setDealExtView(boolean p0) {  }
}
