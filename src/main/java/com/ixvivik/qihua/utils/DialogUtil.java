/*
 * Builds three dialogs on the Context passed to the constructor. One is a re-login prompt and one
 * is an upgrade prompt that starts the download service. The third confirms removing a meeting
 * member and reports the choice through DoialogUtilListener. The QihuaJni handle is fetched once
 * in the constructor and used only by the re-login prompt. Only show keeps its dialog in
 * alertDialog, and each call to show replaces it.
 */
package com.ixvivik.qihua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MDownloadService;

public class DialogUtil {

	private Context mContext;
	private AlertDialog alertDialog;
	public DoialogUtilListener mDoialogUtilListener;
	private QihuaJni qihuaJni;

	public DialogUtil(Context context) {
		this.mContext = context;
		qihuaJni = QIhuaAPP.getContxtQihuajin(context);
	}

	/**
	 * Offers a single re-login button, which releases the native connection and clears the saved
	 * login state before starting MainActivity with isLogOut set to true.
	 */
	public void show_2(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("本账号在其他客户端登录？");
		builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				qihuaJni.releaseJniConnect();
				Save.setLoginState(mContext.getApplicationContext(), false);
				mContext.startActivity(new Intent(mContext,
						MainActivity.class).putExtra("isLogOut", true));

				dialog.dismiss();
			}
		});
		// 缺省为true
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);//某个点击对话框之外的地方时，Dialog也不会dismiss。
		alert.show();

	}

	/**
	 * Confirming passes url to MDownloadService as the "url" extra; cancelling only dismisses the
	 * dialog.
	 */
	public void show_1(final String url){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("有新版本是否需要升级？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent downloader = new Intent(mContext, MDownloadService.class);
				downloader.putExtra("url", url);
				mContext.startService(downloader);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 缺省为true
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);//某个点击对话框之外的地方时，Dialog也不会dismiss。
		// The system-alert window type lets the dialog appear above other windows without an
		// activity behind it. The platform allows this only when the app holds the overlay
		// permission.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}


	/**
	 * The dialog never uses position itself; it is passed back unchanged to the listener so the
	 * caller knows which member was confirmed or cancelled.
	 */
	public void show(final int position, String username) {
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setCancelable(true);
		// Must run before the window is changed: AlertDialog installs its own layout on first
		// show, so the later setLayout and setContentView calls replace it with dialog_item at
		// wrap-content size.
		alertDialog.show();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_item, null, false);
		Window window = alertDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the soft keyboard, a flag
		// AlertDialog may set when its own content has no text input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		window.setContentView(dialogView);
		TextView content = (TextView) dialogView.findViewById(R.id.dialog_item_content);
		content.setText("你确定要删除会议室成员"+ username + "吗");
		Button cancle = (Button) dialogView.findViewById(R.id.dialog_item_leftBtn);

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional; either button closes the dialog whether or not a
				// listener is set.
				if (mDoialogUtilListener != null) {
					mDoialogUtilListener.cancelBtn(position);
				}
				alertDialog.cancel();
			}
		});

		Button sure = (Button) dialogView.findViewById(R.id.dialog_item_rightBtn);

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDoialogUtilListener != null) {
					mDoialogUtilListener.sureBtn(position);
				}
				alertDialog.cancel();
			}
		});
	}

	public void setmDoialogUtilListener(DoialogUtilListener doialogUtilListener) {
		this.mDoialogUtilListener = doialogUtilListener;
	}

	public interface DoialogUtilListener {
		void  cancelBtn(int position);
		void sureBtn(int position);
	}

}
