package com.ixvivik.qihua.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.qihua.R;

/**
 * Shows a volume level as a custom Toast holding a VolumnView. The Toast and its view are built on
 * the first show and reused, and each later show just updates the progress and shows the Toast
 * again.
 */
public class VolumnController {
	Context context;
	Toast toast;
	VolumnView volumnView;

	public VolumnController(Context context) {
		this.context = context;
	}

	public void show(float rate) {
		if (toast==null) {
			toast = new Toast(context);
			View view = LayoutInflater.from(context).inflate(R.layout.vv, null);
			volumnView = (VolumnView) view.findViewById(R.id.volumnView1);
			toast.setView(view);
			// Anchored to the bottom but raised by a y offset of 800.
			toast.setGravity(Gravity.BOTTOM, 0, 800);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		volumnView.setProgress(rate);
		toast.show();
	}
}
