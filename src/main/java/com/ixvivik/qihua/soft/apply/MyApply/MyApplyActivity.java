package com.ixvivik.qihua.soft.apply.MyApply;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class MyApplyActivity extends com.ixvivik.qihua.base.BaseActivity {

}
