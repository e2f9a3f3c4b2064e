package com.ixvivik.qihua.service;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Receiver2 extends android.content.BroadcastReceiver {
    public void onReceive(android.content.Context c, android.content.Intent i) {  }
}
