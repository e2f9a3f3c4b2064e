package com.ixvivik.qihua.service;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Service2 extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent i) { return null; }
}
