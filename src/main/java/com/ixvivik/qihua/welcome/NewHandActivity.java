package com.ixvivik.qihua.welcome;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class NewHandActivity extends com.ixvivik.qihua.base.BaseActivity {

}
