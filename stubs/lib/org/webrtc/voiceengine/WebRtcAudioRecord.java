package org.webrtc.voiceengine;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class WebRtcAudioRecord {
    public static boolean IsAudioEnabled(android.content.Context p0) { return false; }
}
