package com.ixvivik.qihua.view.datepicker;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class PickerView extends android.view.View {
    public PickerView(android.content.Context c) { super(c); }
    public PickerView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnSelectListener { void onSelect(String text); }
    public void setSelected(int selected) {  }
    public int getSelection() { return 0; }
    public void setData(List<String> p0) {  }
    public void setOnSelectListener(com.ixvivik.qihua.view.datepicker.PickerView.OnSelectListener p0) {  }
    public void setRecycle(boolean p0) {  }
    public void setReset24(boolean p0) {  }
    public void setWidth(int p0) {  }
}
