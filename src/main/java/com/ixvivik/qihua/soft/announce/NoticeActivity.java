package com.ixvivik.qihua.soft.announce;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class NoticeActivity extends com.ixvivik.qihua.base.BaseActivity {

}
