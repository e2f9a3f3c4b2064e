package com.ixvivik.qihua.login;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class AmendPasswordActivity extends com.ixvivik.qihua.base.BaseActivity {

}
