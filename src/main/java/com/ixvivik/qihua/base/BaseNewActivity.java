/*
 * Abstract base activity that, in onCreate, wires up the JNI callback and the ScreenManager stack
 * and then runs the ViewInit hooks in a fixed order. After that it sets the slide animations, a
 * transparent window and a swipe-back layout. onDestroy undoes the registrations and closes any
 * loading dialog. The Handler, toast and loading dialog work as in the fragment base, and the
 * Umeng analytics agent is told about each resume and pause.
 */
package com.ixvivik.qihua.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseNewActivity extends FragmentActivity implements CommonCallBack,ViewInit {
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			BaseNewActivity.this.handleMessage(msg);
		}
	};
	
	public SwipeBackLayout swipeBackLayout;
	public QihuaJni mQihuaJni;
	@Override
	protected void onCreate(Bundle bundle) {
		// The callback and the ScreenManager push happen before super.onCreate and are reversed in
		// onDestroy.
		mQihuaJni=QIhuaAPP.getInstance().getQIhuaJni();
		mQihuaJni.addCallback(this);
		ScreenManager.getScreenManager().pushActivity(this);
		super.onCreate(bundle);
		// The order matters to subclasses: views are looked up first, then data is loaded, then
		// views are filled, and listeners are attached last.
		initViewFromXML();
		initData();
		fillView();
		initListener();
		overridePendingTransition(R.anim.activity_ani_enter, 0);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		getWindow().getDecorView().setBackgroundDrawable(null); 
		// The swipe layout is attached only after the hooks have run, so the content view set in
		// initViewFromXML already exists when it is attached.
		swipeBackLayout = (SwipeBackLayout)LayoutInflater.from(BaseNewActivity.this).inflate(R.layout.base, null);
		swipeBackLayout.attachToActivity(BaseNewActivity.this);

	}
	/**
	 * swipeBackLayout is null until onCreate has finished, so this must not be called before then.
	 */
	public void setSwipeBackEnable(boolean value){
		swipeBackLayout.setEnableGesture(value);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the exit animation; finish below does the same for closes that do not go through
		// the back key.
		overridePendingTransition(0, R.anim.activity_ani_exist);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_ani_exist);
	} 
	
	public void showLoadingDialog() {
		showLoadingDialog("");
	}

	public void showLoadingDialog(String text) {
		dismissDialog();
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.loading_dialog_view, null);
		ImageView iv = (ImageView) view.findViewById(R.id.loading_mark_iv);
		loading = (AnimationDrawable) iv.getDrawable();
		loadingDialog.setContentView(view);
		Window window = loadingDialog.getWindow();

		loadingDialog.setCanceledOnTouchOutside(false);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		params.width = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		window.setAttributes(params);
		loading.start();
		loadingDialog.show();
	}
	
	private Dialog loadingDialog;
	private AnimationDrawable loading = null;

	public void dismissDialog() {
		if (loadingDialog != null) {
			try {
				loading.stop();
				loadingDialog.dismiss();
				loadingDialog = null;
				loading = null;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Registers the analytics agent's error reporting on every resume, alongside the session
		// start.
		MobclickAgent.onError(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		mQihuaJni.removeCallBack(this);
		ScreenManager.getScreenManager().popActivity(this);
		// Closes any open loading dialog so its window does not outlive the activity.
		dismissDialog();
		super.onDestroy();
	}
	@Override
	public void HanderRecvMsg(int type, int param1, int param2,
			String strSMSId, String strAddr, String strTime) {
		
	}
	
	protected void handleMessage(Message msg){
		
	}
	public void showToast(String msg){
		// Uses LENGTH_LONG here, while the fragment base uses LENGTH_SHORT.
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
}
