package com.ixvivik.qihua.notification.screenpopup;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ScreenPopupManager {
    public static com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager getInstance() { return null; }
    public void checkUnreadNotice() {  }
    public int getCurrentType() { return 0; }
    public int getDataCount(int p0) { return 0; }
    public Object getViewData(int p0) { return null; }
    public void init() {  }
    public boolean isHasUnReadMessage(boolean p0) { return false; }
    public void notifyDataSetChanged(int p0) {  }
    public void release() {  }
    public void switchToDetail(android.content.Context p0, int p1) {  }
}
