package org.webrtc.videoengine;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class VideoCaptureAndroid {
    public static void setLocalPreview(android.view.SurfaceHolder p0) {  }
}
