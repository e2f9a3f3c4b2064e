// Stand-in for the WebRTC video engine (org.webrtc.videoengine): the render surfaces are plain
// SurfaceViews that nothing draws into, since there is no video engine here; only the members this
// app calls.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}

	public static SurfaceView CreateRenderer(Context context) {
		return new SurfaceView(context);
	}
}
