package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ClearEditText extends android.widget.EditText {
    public ClearEditText(android.content.Context c) { super(c); }
    public ClearEditText(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setClearIconVisible(boolean p0) {  }
}
