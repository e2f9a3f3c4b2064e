// Stand-in for the WebRTC voice engine (org.webrtc.voiceengine): whether audio can be recorded,
// answered from the RECORD_AUDIO permission; only the members this app calls.
package org.webrtc.voiceengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class WebRtcAudioRecord {

	public static boolean IsAudioEnabled(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}
}
