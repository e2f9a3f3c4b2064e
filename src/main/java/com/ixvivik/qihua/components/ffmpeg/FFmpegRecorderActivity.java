package com.ixvivik.qihua.components.ffmpeg;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FFmpegRecorderActivity extends android.app.Activity {

}
