/*
 * Shows a contact's extension, mobile, two work phones and email inside CallPhoneDetailsActivity,
 * reading everything from that activity's userInfor. onCreateView inflates the layout; init binds
 * the views, hides empty phone rows, and hides every call, message and email icon when the contact
 * is the logged-in user; initData then fills in or masks the text. onClick sends each icon to
 * chat, email, an in-app call, a system call or an SMS. Every call or SMS path first goes through
 * ifCall, which can block it with an alert.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class InforFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Rows for Phone1 and Phone2. init hides each row when its number is null or at most one
	 * character long.
	 */
	private RelativeLayout layout01, layout02;
	private TextView txtExtension;
	private TextView txtPhone0;
	private TextView txtPhone1;
	private TextView txtPhone2;
	private TextView txtEmail;

	/**
	 * Root of the inflated layout. initData hides it entirely when there is no user.
	 */
	public View view;
	/**
	 * Host activity, set in onCreateView. Every value shown or dialed here comes from its
	 * userInfor field, which may be null.
	 */
	private CallPhoneDetailsActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before init and initData because both read mActivity.userInfor. The cast throws
		// if the fragment is hosted by any other activity.
		mActivity = (CallPhoneDetailsActivity) getActivity();
		view = inflater.inflate(R.layout.info_fragment, null);
		// init must run first, because initData writes into the TextViews that init looks up.
		this.init(view);
		initData();
		return view;
	}

	private void init(View v) {
		txtExtension = (TextView) v.findViewById(R.id.info_fragment_txtExtension);
		txtPhone0 = (TextView) v.findViewById(R.id.info_fragment_txtWorkPhone0);
		txtPhone1 = (TextView) v.findViewById(R.id.info_fragment_txtWorkPhone1);
		txtPhone2 = (TextView) v.findViewById(R.id.info_fragment_txtWorkPhone2);
		txtEmail = (TextView) v.findViewById(R.id.info_fragment_txtWorkEmail);
		layout01 = (RelativeLayout) v.findViewById(R.id.layout01);
		layout02 = (RelativeLayout) v.findViewById(R.id.layout02);
		v.findViewById(R.id.info_fragment_imgphoneip0).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip1).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip2).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip3).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip0_left1).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip2_left1).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip3_left1).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip0_left2).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip2_left2).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgphoneip3_left2).setOnClickListener(this);
		v.findViewById(R.id.info_fragment_imgemail).setOnClickListener(this);

		// The send button is hidden when there is no user, but its listener is still set below, so
		// onClick checks userInfor again before using it.
		Button btnSend = (Button) v.findViewById(R.id.info_fragment_btnSend);
		if (mActivity.userInfor == null) {
			btnSend.setVisibility(View.GONE);
		}
		// A number of length 0 or 1 counts as absent, the same threshold onClick uses before
		// calling or texting. For example, Phone1 "0" hides layout01 and makes its call and SMS
		// icons do nothing.
		if (mActivity.userInfor == null || mActivity.userInfor.Phone1 == null || mActivity.userInfor.Phone1.length() <= 1) {
			layout01.setVisibility(View.GONE);
		}
		if (mActivity.userInfor == null || mActivity.userInfor.Phone2 == null || mActivity.userInfor.Phone2.length() <= 1) {
			layout02.setVisibility(View.GONE);
		}
		btnSend.setOnClickListener(this);

		// hide the call, message and email buttons when viewing one's own details
		if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null && mActivity.userInfor != null && mActivity.userInfor.Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {
			v.findViewById(R.id.info_fragment_imgemail).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip3_left2).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip3_left1).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip3).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip2_left1).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip2_left2).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip2).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip0).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip0_left1).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip0_left2).setVisibility(View.GONE);
			v.findViewById(R.id.info_fragment_imgphoneip1).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.info_fragment_imgemail).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip3_left2).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip3_left1).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip3).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip2_left1).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip2_left2).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip2).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip0).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip0_left1).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip0_left2).setVisibility(View.VISIBLE);
			v.findViewById(R.id.info_fragment_imgphoneip1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks one of three display modes from SeeFlag and phoneVisible. Masked fields get a fixed
	 * run of asterisks rather than being hidden.
	 */
	private void initData() {
		if (null != mActivity.userInfor) {
			// SeeFlag 1 with phoneVisible true shows the real values. SeeFlag 1 with phoneVisible
			// false masks all five fields, email included. Any other SeeFlag, such as 0, masks the
			// four phone fields but still shows the email.
			if (mActivity.userInfor.SeeFlag == 1) {
				if (phoneVisible(mActivity.userInfor)) {
					// PhoneExt is concatenated with an empty string so that a non-string value
					// becomes text.
					txtExtension.setText(mActivity.userInfor.PhoneExt + "");
					txtPhone0.setText(mActivity.userInfor.Mobile);
					txtPhone1.setText(mActivity.userInfor.Phone1);
					txtPhone2.setText(mActivity.userInfor.Phone2);
					txtEmail.setText(mActivity.userInfor.Email);
				} else {
					txtExtension.setText("***********");
					txtPhone0.setText("***********");
					txtPhone1.setText("***********");
					txtPhone2.setText("***********");
					txtEmail.setText("***********");
				}
			} else {
				txtExtension.setText("***********");
				txtPhone0.setText("***********");
				txtPhone1.setText("***********");
				txtPhone2.setText("***********");
				txtEmail.setText(mActivity.userInfor.Email);
			}
		} else {
			// With no user, the whole fragment view is hidden instead of showing placeholder text.
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.info_fragment_btnSend:
				if (mActivity.userInfor != null) {
					Intent intent = new Intent(getActivity(), ChatMessageAcivity.class);
					// If a chat activity is already in the task, the activities above it are
					// cleared instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The chat screen receives the user under the key "User", while the call
					// screen below uses "user".
					intent.putExtra("User", mActivity.userInfor);
					startActivity(intent);
				}
				break;
			case R.id.info_fragment_imgemail:
				if (null != mActivity.userInfor) {
					// startActivity throws when no app handles mailto. The catch turns that into a
					// toast instead of a crash.
					try {
						Intent intent2 = new Intent(Intent.ACTION_SENDTO);
						intent2.setData(Uri.parse("mailto:" + mActivity.userInfor.Email));
						intent2.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
						intent2.putExtra(Intent.EXTRA_TEXT, "请输入内容");
						startActivity(intent2);
					} catch (Exception e) {
						Toast.makeText(getActivity(), "系统中未找到邮件软件，请您下载后在尝试打开", Toast.LENGTH_SHORT).show();
					}

				}

				break;
			// All four primary icons start the same in-app call to the same user, whichever number
			// row they sit in.
			case R.id.info_fragment_imgphoneip0:
			case R.id.info_fragment_imgphoneip2:
			case R.id.info_fragment_imgphoneip3:
			case R.id.info_fragment_imgphoneip1:
				if (ifCall()) {
					return;
				}
				// The in-app call starts only when both the user and the native QihuaJni instance
				// are available; otherwise the click does nothing.
				if (null != mActivity.userInfor && null != QihuaJni.getInstance(QIhuaAPP.getInstance())) {
					// Checked before the call screen opens, so a call is never started without
					// audio recording. A toast asks the user to check the recording permission.
					if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
						ConUtil.showToast(getActivity(), "请确认录音权限是否已经打开");
						return;
					}
					Intent intent = new Intent(getActivity(), TongHuaActivity.class);
					intent.putExtra("user", mActivity.userInfor);
					startActivity(intent);
				}
				break;
			case R.id.info_fragment_imgphoneip0_left1:
				if (ifCall()) {
					return;
				}
				if (null != mActivity.userInfor) {
					if (mActivity.userInfor.Mobile != null && mActivity.userInfor.Mobile.length() > 1) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly through the system, while
						// ACTION_DIAL would only prefill the dialer.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + mActivity.userInfor.Mobile));
						startActivity(intent);
					}

				}

				break;
			case R.id.info_fragment_imgphoneip0_left2:
				if (ifCall()) {
					return;
				}
				if (null != mActivity.userInfor) {
					if (mActivity.userInfor.Mobile != null && mActivity.userInfor.Mobile.length() > 1) {
						// An smsto URI with ACTION_SENDTO opens a messaging app already addressed
						// to the mobile number.
						Uri uri = Uri.parse("smsto:" + mActivity.userInfor.Mobile);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					}
				}

				break;
			case R.id.info_fragment_imgphoneip2_left1:
				if (ifCall()) {
					return;
				}
				if (null != mActivity.userInfor) {
					// Phone1 backs the imgphoneip2 icons and Phone2 backs the imgphoneip3 icons.
					// Each uses the same length-over-one check that init uses for hiding rows.
					if (mActivity.userInfor.Phone1 != null && mActivity.userInfor.Phone1.length() > 1) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + mActivity.userInfor.Phone1));
						startActivity(intent);
					}
				}

				break;
			case R.id.info_fragment_imgphoneip2_left2:
				if (ifCall()) {
					return;
				}
				if (null != mActivity.userInfor) {
					if (mActivity.userInfor.Phone1 != null && mActivity.userInfor.Phone1.length() > 1) {
						Uri uri = Uri.parse("smsto:" + mActivity.userInfor.Phone1);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					}

				}
				break;
			case R.id.info_fragment_imgphoneip3_left1:
				if (ifCall()) {
					return;
				}
				if (null != mActivity.userInfor) {
					if (mActivity.userInfor.Phone2 != null && mActivity.userInfor.Phone2.length() > 1) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + mActivity.userInfor.Phone2));
						startActivity(intent);
					}

				}
				break;
			case R.id.info_fragment_imgphoneip3_left2:
				if (ifCall()) {
					return;
				}
				if (null != mActivity.userInfor) {
					if (mActivity.userInfor.Phone2 != null && mActivity.userInfor.Phone2.length() > 1) {
						Uri uri = Uri.parse("smsto:" + mActivity.userInfor.Phone2);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					}
				}
				break;
		}
	}

	/**
	 * Returns true, after showing a one-button alert whose callback does nothing, when either
	 * mQihuaJni.SupportService(6) or AuthServiceCreate(6) returns 0. Callers then return without
	 * acting. Because of the ||, AuthServiceCreate is called only when SupportService returns
	 * nonzero.
	 */
	private boolean ifCall() {
		if (0 == mQihuaJni.SupportService(6) || 0 == mQihuaJni.AuthServiceCreate(6)) {
			UIAlertView alert = new UIAlertView();
			alert.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean okOrCancle) {

				}
			}, getActivity());
			return true;
		} else {
			return false;

		}
	}
}
