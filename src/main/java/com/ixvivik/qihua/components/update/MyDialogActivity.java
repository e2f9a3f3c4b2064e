/*
 * Shows an update prompt built from intent extras and, on confirmation, downloads and installs a
 * new APK. OK leads through a storage and permission check, then a network check, then download,
 * which builds a progress dialog and picks external or internal storage. downFile starts an async
 * OkHttp call whose callback thread writes the file in writApkFile and posts progress codes 0, 1
 * and 2 to the main-thread handler. The volatile isStart flag is shared across these threads: it
 * gates the write loop, sendMsg and the handler, and clearing it from the cancel button or
 * checkNet stops the download.
 */
package com.ixvivik.qihua.components.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyDialogActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_message;
	private TextView tv_title;
	private Button bt_ok;
	private Button bt_cancle;
	private Button btn_download_cancel;

	// 升级对话框
	private TextView update;
	private ProgressBar updateProgress;
	// 已下载
	private TextView updateDownlength;
	// 总大小
	private TextView updateFilelength;
	
	/**
	 * Target APK, set once the response arrives; the handler compares its length with outlength,
	 * and delApkFile removes it on cancel or failure.
	 */
	private File file;
	private FileOutputStream fileOutputStream;
	private AlertDialog.Builder alertDialogBuilder;
	private AlertDialog dialog;
	/**
	 * 1 means an update prompt; any other value leaves the layout's default texts and disables the
	 * forced-exit back handling.
	 */
	private int type = 0;
	private Context context = this;
	/**
	 * Response content length in bytes, or -1 when the server gives none.
	 */
	private float outlength = 0;
	private float length = 0;
	private String remark = null;
	private String status = null;
	private final String UPDATE_APKNAME = "qihua.apk";
	private final String UPDATE_SAVENAME = "qihua.apk";
	private final int REQUEST_PERMISSION_CODE = 1;
	private volatile boolean isStart = false;
	private InputStream is = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after a cancel are dropped here, so a stopped download never
			// updates the UI or installs.
			if (isStart) {
				switch (msg.what) {

				case 0:
					// Progress is counted in KiB while the label divides by 1,024,000; for
					// 5,120,000 bytes the max is 5000 and the label reads "5M".
					updateProgress
							.setMax((int) outlength / 1024);
					updateFilelength
							.setText("" + (int) outlength / 1024000 + "M");

					break;
				case 1:
					updateProgress.setProgress((int) length / 1024);
					updateDownlength.setText("" + (int) length / 1024000
							+ "M/");
					// Ratio as a percentage, e.g. 2,560,000 of 5,120,000 bytes gives 0.5, shown as
					// "50%"; the network is rechecked on every chunk.
					update.setText(format(((double) (length / outlength))));
					checkNet();

					break;

				case 2:
					if (file != null) {
						if (file.exists()) {
							// Installs only when the file is exactly complete; with an unknown
							// length of -1 this never matches, so nothing is installed.
							if (file.length() == outlength) {
								showToast("下载完成，请等待安装...");
								dismissDownDialog();
								installApk(file);
							}
						}
					}

					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	private void checkNet() {
		// On lost connectivity the partial file is deleted and isStart cleared, which makes the
		// write loop break on its next chunk.
		if (!ConUtil.isConn(context)) {
			delApkFile();
			isStart = false;
			Toast.makeText(context, "网络已断开，请连接后重新下载", Toast.LENGTH_SHORT)
					.show();
			dismissDownDialog();
		}
	}

	private OkHttpClient okHttpClient;

	private void dismissDownDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				// Cleared so a later call does not dismiss a stale dialog.
				dialog = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.dialog_comment_view);
		checkNotice(false);
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initData() {
		type = getIntent().getIntExtra("type", 0);

		if (type == 1) {
			remark = getIntent().getStringExtra("apk_update_desc");
			status = getIntent().getStringExtra("apk_update_must_flaf");
			if (TextUtils.isEmpty(remark)) {
				remark = "有新版本是否需要升级？";
			}
			// Turns each "{n}" placeholder into a line break, so "a{n}b" shows as two lines.
			remark = remark.replace("{n}", "\r\n");
			tv_title.setText("更新提示");
			tv_message.setText(remark);

		}

	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_message = (TextView) findViewById(R.id.tv_message);

		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_cancle.setOnClickListener(this);

		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);

		tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	/**
	 * 权限管理 手动赋予权限
	 */
	private void checkPermission() {
		// With no external storage mounted, no storage permission is needed; checkOK goes on and
		// download falls back to internal storage.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			checkOK();
			return ;
		}
		int writePermission = ContextCompat.checkSelfPermission(getApplication(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		int installAppPermission = ContextCompat.checkSelfPermission(getApplication(),
				Manifest.permission.REQUEST_INSTALL_PACKAGES);
		if (writePermission == PackageManager.PERMISSION_GRANTED
				&& installAppPermission == PackageManager.PERMISSION_GRANTED) {
			checkOK();
		} else {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.REQUEST_INSTALL_PACKAGES},
					REQUEST_PERMISSION_CODE);
		}
	}

	/**
	 * 权限回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0) {
			// Only the first result, the storage permission, decides whether the download
			// proceeds.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkOK();
			}
		}
	}

	private void checkOK() {
		int state = Utility.isNetworkAvailable(context);
		// State 0 means no connection and state 1 downloads at once; any other state asks for
		// confirmation before using a non-wifi network.
		if (state == 0) {
			showToast("网络无法连接");
		} else if (state == 1) {
			download();
		} else {
			UIAlertView alert = new UIAlertView();
			alert.show("提示", "您正在使用非wifi网络,继续下载吗?", "取消", "确认",
					new UIAlertView.AlertCallBack() {

						public void onCallBack(boolean isOk) {
							if (isOk) {
								download();
							}
						}
					}, context);
		}
	}

	/**
	 * Inflates the progress views and prepares a non-cancelable builder; downFile creates the
	 * dialog from it, so this must run first.
	 */
	private void download() {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View updateView = mInflater.inflate(R.layout.update_view, null);
		update = (TextView) updateView.findViewById(R.id.textView);
		updateProgress = (ProgressBar) updateView
				.findViewById(R.id.update_bar);
		updateDownlength = (TextView) updateView.findViewById(R.id.update_data);
		updateFilelength = (TextView) updateView
				.findViewById(R.id.update_data2);

		btn_download_cancel = (Button) updateView
				.findViewById(R.id.btn_download_cancel);
		btn_download_cancel.setOnClickListener(this);

		updateProgress
				.setIndeterminate(false);
		alertDialogBuilder = new AlertDialog.Builder(context, R.style.dialog);
		alertDialogBuilder.setView(updateView);
		alertDialogBuilder.setCancelable(false);
		/* 优先外部存储，否则内部存储 */
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)// 首先判断是否挂载外部存储设备
				&& MemorySpaceCheck.hasEnoughMemory(Environment
						.getExternalStorageDirectory() + UPDATE_APKNAME)) {// 检测内存空间是否足够
			// External storage is used only if mounted and MemorySpaceCheck accepts it; otherwise
			// the internal data directory is checked, and when neither has room nothing starts.
			String apk_update_url = getIntent().getStringExtra("apk_update_url");
			downFile(apk_update_url, FOR_SDCARD);
		} else {
			if (MemorySpaceCheck.hasEnoughMemory(Environment.getDataDirectory()
					+ UPDATE_APKNAME)) {
				String apk_update_url = getIntent().getStringExtra("apk_update_url");
				downFile(apk_update_url, FOR_SYSTEM);
			}
		}

		
	}

	/**
	 * Destination tags passed through downFile to writApkFile to choose where the APK is written.
	 */
	private static final int FOR_SDCARD = 1;
	private static final int FOR_SYSTEM = 2;

	private void downFile(final String url, final int downTage) {
		dialog = alertDialogBuilder.create();

		if (!isFinishing()) {
			dialog.show();
		}

		// Set before the thread starts so the thread's own check and the callbacks see the
		// download as active.
		isStart = true;
		new Thread() {

			public void run() {
				if (isStart) {

					okHttpClient = new OkHttpClient();
					Request requestComment = new Request.Builder().url(url).build();

					okHttpClient.newCall(requestComment).enqueue(new okhttp3.Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// Failures whose text contains "closed" raise no toast.
							if (!e.toString().contains("closed")) {
								// the toast needs the main thread; OkHttp calls back on its own
								runOnUiThread(new Runnable() {
									public void run() {
										showToast("下载失败");
									}
								});
							}

						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							writApkFile(call, response, downTage);
						}
					});

				}
			}

		}.start();

	}

	private void writApkFile(Call call, Response response, int downTage) throws IOException {
		try {
			if (!response.isSuccessful()) {
				// A non-2xx status is rethrown as IOException so the catch below deletes the file,
				// shows the failure and signals code 2.
				throw new IOException("Unexpected code " + response.code());
			}
			outlength = response.body().contentLength();
			is = response.body().byteStream();
			if (is != null) {
				if (downTage == FOR_SDCARD) { /* 内存or,sd卡 */
					file = new File(Environment.getExternalStorageDirectory(),
							UPDATE_SAVENAME);
					fileOutputStream = new FileOutputStream(file);
				} else if (downTage == FOR_SYSTEM) {
					// 这里设置了输出流的保存模式，API 24 以下为全局可读
					file = new File(context.getFilesDir(), UPDATE_SAVENAME);
					// Internal storage goes through openFileOutput so the file mode can depend on
					// the API level.
					fileOutputStream = context.openFileOutput(UPDATE_SAVENAME,
							Build.VERSION.SDK_INT >= 24 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
				}
				byte[] buffer = new byte[1024];
				int len = 0;

				// Code 0 sets the progress maximum from outlength before any chunk is reported.
				sendMsg(0);

				length = 0;

				// A cancel that lands before reading cancels the call and drops queued messages;
				// the loop then breaks on its first chunk.
				if (!isStart) {
					call.cancel();
					handler.removeCallbacksAndMessages(null);
					Thread.currentThread().interrupt();
				}
				while ((len = is.read(buffer)) != -1) {
					if (isStart) {
						fileOutputStream.write(buffer, 0, len);
						length += len;
						// Progress is reported only for a known length, which avoids dividing by a
						// non-positive total.
						if (outlength > 0) {
							sendMsg(1);

						}
					} else {
						break;
					}
				}
			}
			dismissDownDialog();
			// Code 2 lets the handler decide whether the file is complete enough to install.
			sendMsg(2);
		} catch (IOException e) {
			e.printStackTrace();
			delApkFile();
			if (isStart) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("下载失败");
					}
				});
			}
			dismissDownDialog();
			sendMsg(2);
		} catch (Throwable e) {
			// Other errors still close the dialog and signal code 2, then propagate to the caller.
			dismissDownDialog();
			sendMsg(2);
			throw e;
		} finally {
			// Streams are closed on every path; the output stream may be null if neither
			// destination tag matched.
			if (is != null) {
				is.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}
	}

	/**
	 * 清楚无效的文件
	 */
	private void delApkFile() {
		if (file != null) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	protected void installApk(File file) {
		try {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// From API 24 a FileProvider content URI with a read grant is used; older versions
			// take a plain file URI.
			if (Build.VERSION.SDK_INT >= 24) {
				installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri apk_uri = FileProvider.getUriForFile(context, "com.ixvivik.qihua.txl.fileprovider", file);

				installIntent.setDataAndType(apk_uri, "application/vnd.android.package-archive");

			} else {

				installIntent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
			}

			startActivity(installIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats a ratio as a percentage, e.g. 0.5 gives "50%", with at most five integer digits.
	 */
	private String format(double text) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumIntegerDigits(5); // 小数点前最多保留5位
		nf.setMinimumFractionDigits(0); // 小数点后最少保留0位
		return nf.format(text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 强制升级，点击返回键，退出客户端
			// On a forced update, back resets the app, closes the other screens, logs out and
			// finishes this one before the default handling runs.
			if (type == 1 && "1".equals(getIntent().getStringExtra("apk_update_must_flaf"))) {
				QIhuaAPP.getInstance().restoreDefaultSettings();
				ScreenManager.getScreenManager().popAllActivityExceptOne(null);
				Save.setLoginState(getApplicationContext(), false);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendMsg(int what) {
		// After a cancel nothing more is queued, so the handler gets no further progress or
		// install signals.
		if (isStart) {
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_cancle:
				if (FastClickUtil.isFastClick()) {
					return;
				}
				cancleUpdate();
				delApkFile();

				break;
			case R.id.bt_ok:
				if (FastClickUtil.isFastClick()) {
					return;
				}
				// Deletes any earlier partial file before a fresh download starts.
				delApkFile();
				if (!this.isFinishing()) {
					checkPermission();
				} else {
					finish();
				}

				break;
			case R.id.btn_download_cancel:
				if (FastClickUtil.isFastClick()) {
					return;
				}

				// Clearing the flag makes the write loop break and stops further handler updates.
				isStart = false;
				dismissDownDialog();
				delApkFile();
				break;
		}

	}

	private void cancleUpdate() {
		// A status of "1" marks a forced update, so cancelling logs out and closes the app's
		// screens instead of just closing the prompt.
		if ("1".equals(status)) {
			bt_cancle.setText("关闭");
			QIhuaAPP.getInstance().restoreDefaultSettings();
			ScreenManager.getScreenManager().popAllActivityExceptOne(null);
			Save.setLoginState(getApplicationContext(), false);
			finish();
		} else {
			bt_cancle.setText("取消");
			finish();
		}
	}

}
