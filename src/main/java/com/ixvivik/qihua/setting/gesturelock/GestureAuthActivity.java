package com.ixvivik.qihua.setting.gesturelock;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class GestureAuthActivity extends com.ixvivik.qihua.base.BaseActivity {

}
