// Stand-in for the WebRTC video engine (org.webrtc.videoengine): remembers the surface that the
// camera preview would be shown on; there is no capture here. Only the members this app calls.
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {

	private static SurfaceHolder localPreview;

	public static void setLocalPreview(SurfaceHolder holder) {
		localPreview = holder;
	}
}
