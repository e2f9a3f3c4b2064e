package com.ixvivik.qihua.components.photobrowser;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class browPhotoAcitivity extends com.ixvivik.qihua.base.BaseActivity {

}
