package com.suke.widget;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class SwitchButton extends android.view.View implements android.widget.Checkable {
    public SwitchButton(android.content.Context c) { super(c); }
    public SwitchButton(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnCheckedChangeListener { void onCheckedChanged(SwitchButton view, boolean isChecked); }
    public void setChecked(boolean c) {  }
    public boolean isChecked() { return false; }
    public void toggle() {  }
    public void setOnCheckedChangeListener(com.suke.widget.SwitchButton.OnCheckedChangeListener p0) {  }
}
