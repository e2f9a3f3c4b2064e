/*
 * Base fragment that takes the app's JNI bridge and database service from the application
 * singleton in onCreate, registers itself for JNI callbacks there and unregisters in onDetach.
 * Messages posted to mHandler reach the overridable handleMessage, so subclasses handle them
 * without building their own Handler. It also offers a toast helper, a single loading dialog held
 * in two fields that showLoadingDialog and dismissDialog keep in step, and a check on whether a
 * user has any number shown.
 */
package com.ixvivik.qihua.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;

public class BaseFragment extends Fragment implements CommonCallBack{
	public QihuaJni mQihuaJni;
	public DBSevice mdbSevice;
	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * fragment and delivers every message to handleMessage below.
	 */
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			BaseFragment.this.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQihuaJni=QIhuaAPP.getInstance().getQIhuaJni();
		// Registered here and removed in onDetach; a subclass that overrides either method must
		// call super to keep the pair balanced.
		mQihuaJni.addCallback(this);
		mdbSevice=QIhuaAPP.getInstance().dbSevice();
	}
	
	@Override
	public void HanderRecvMsg(int type, int param1, int param2,
			String strSMSId, String strAddr, String strTime) {
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onDetach() {
		mQihuaJni.removeCallBack(this);
		super.onDetach();
	}
	
	protected void handleMessage(Message msg){
		
	}
	
	public void showToast(String msg){
		// Returns silently when the fragment is not attached, since there is no context to show a
		// toast in.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * At most one loading dialog is held at a time; loading is the animation inside it, and both
	 * are set and cleared together.
	 */
	private Dialog loadingDialog;
	private AnimationDrawable loading = null;
	public void showLoadingDialog() {
		showLoadingDialog("");
	}

	public void showLoadingDialog(String text) {
		if (getActivity() == null) {
			return;
		}
		// Any earlier dialog is closed first, so repeated calls replace the dialog instead of
		// stacking new ones.
		dismissDialog();
		loadingDialog = new AlertDialog.Builder(getActivity()).create();
		loadingDialog.show();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_dialog_view, null);
		ImageView iv = (ImageView) view.findViewById(R.id.loading_mark_iv);
		
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		// An empty or null text hides the label, leaving only the animation.
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		}
		tv.setText(text);
		
		// The ImageView in loading_dialog_view must hold an AnimationDrawable, or this cast throws
		// ClassCastException.
		loading = (AnimationDrawable) iv.getDrawable();
		loadingDialog.setContentView(view);
		Window window = loadingDialog.getWindow();

		loadingDialog.setCanceledOnTouchOutside(false);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		// Both sides come from the display width, giving a square two thirds of the width, for
		// example 720 by 720 on a screen 1080 pixels wide.
		params.height = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		window.setAttributes(params);
		loading.start();
		loadingDialog.show();
	}
	
	public void dismissDialog() {
		if (loadingDialog != null) {
			// Any exception here is swallowed, and in that case the fields keep their old values.
			try {
				loading.stop();
				loadingDialog.dismiss();
				loadingDialog = null;
				loading = null;
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Makes all four PhoneVisible calls, pairing flag 0 with Mobile, 2 with Phone1, 3 with Phone2
	 * and 4 with Phone3. A number counts only when its field is non-empty and its flag is nonzero.
	 * For example, with Mobile empty and Phone1 set with flag 1, the result is true.
	 */
	public boolean phoneVisible(UserInfor item) {
		boolean isVisible = false;
		boolean phoneOne, phoneTwo, phoneThree, phoneFour;
		int visible = mQihuaJni.PhoneVisible(item.UserID, 0);
		phoneOne = !TextUtils.isEmpty(item.Mobile) && visible != 0;

		visible = mQihuaJni.PhoneVisible(item.UserID, 2);
		phoneTwo = !TextUtils.isEmpty(item.Phone1) && visible != 0;

		visible = mQihuaJni.PhoneVisible(item.UserID, 3);
		phoneThree = !TextUtils.isEmpty(item.Phone2) && visible != 0;

		visible = mQihuaJni.PhoneVisible(item.UserID, 4);
		phoneFour = !TextUtils.isEmpty(item.Phone3) && visible != 0;

		isVisible = phoneOne || phoneTwo || phoneThree || phoneFour;
		return isVisible;
	}
}
