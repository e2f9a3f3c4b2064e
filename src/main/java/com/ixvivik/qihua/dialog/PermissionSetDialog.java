package com.ixvivik.qihua.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.R;

/**
 * Tells the user that a permission is missing (the text names it) and offers to open the app's
 * settings page. When shown from a service, call setSystemAlertType first.
 */
public class PermissionSetDialog extends Dialog {

	public PermissionSetDialog(final Context context, String content) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_permission_set);
		((TextView) findViewById(R.id.permission_set_content)).setText(content);
		findViewById(R.id.permission_set_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.permission_set_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Shows the dialog as a system window, so a context without a window (a service) can show it.
	 */
	public void setSystemAlertType() {
		if (Build.VERSION.SDK_INT >= 26) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}
}
