package org.webrtc.videoengine;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class ViERenderer {
    public static android.view.SurfaceView CreateRenderer(android.content.Context p0, boolean p1) { return null; }
    public static android.view.SurfaceView CreateRenderer(android.content.Context p0) { return null; }
}
