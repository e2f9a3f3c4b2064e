/*
 * Shows a user's profile card and lets the signed-in user edit their secondary phones, extension,
 * email and password. onCreate takes the user from the intent extra or from dbSevice, and init
 * binds the views and click listeners. Each onResume refills the views through initData and
 * redraws the watermark background, which onPause releases. Edits run mQihuaJni calls, mostly on
 * new threads. The results come back through HanderRecvMsg, which reloads mUserInfor from dbSevice
 * and calls initData again so the screen shows what was stored.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.WaterMarkUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PersonalInfoActivity 名片界面
 */

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Clicking rl1, rl2, rl3 or rlfj opens the phone dialog with index and mode 1, 2, 3 or 4. That
	 * value decides which number is edited and which mQihuaJni call sends it.
	 */
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rlfj;
	private RelativeLayout ll_email;
	private RelativeLayout llMobile;
	private ScrollView person_info;
	private ImageView icon;
	private TextView title;
	private TextView name;
	private TextView personalinfo_profession;
	private TextView profession;
	private TextView phone1;
	private TextView phone2;
	private TextView  txtExtPhone;
	private TextView workPhone;
	private TextView familyPhone;
	private TextView email;
	/**
	 * This is the user being shown. It is replaced from dbSevice after successful result messages.
	 * If neither the extra nor the database gives a user, it stays null and initData draws
	 * nothing.
	 */
	private UserInfor mUserInfor;
	/**
	 * The default is -1 when the extra is missing. Any value above zero makes initData read the
	 * department text from mQihuaJni.GetDepartmentDisplay instead of dbSevice.getUserDeptStrAll.
	 */
	private int deptId;
	private Handler mhHandler = new Handler();
	/**
	 * This holds the new password between the ChangePassword call and its result message. The
	 * result handler writes it to Save only when error_code is 0.
	 */
	private String newPassword = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfo_layout);
		// A user passed in the intent takes precedence. Without one, the screen falls back to the
		// signed-in user's database record.
		UserInfor userInfor = (UserInfor) getIntent().getSerializableExtra("KEY_PERSONALINFO");
		deptId = getIntent().getIntExtra("DeptId",-1);
		if (userInfor != null){
			mUserInfor = userInfor;
		}
		else{
			mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
		}
		// init only finds views and attaches listeners. The values are filled in onResume, so
		// returning from another screen repaints them.
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	private void init(){

		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.personalinfo_layout_icon);
		title = (TextView) findViewById(R.id.title_layout_title);
		// The title is set once here. initData does not refresh it when mUserInfor is reloaded
		// later.
		if (mUserInfor != null && mUserInfor.Name != null) {
			title.setText(mUserInfor.Name + "的账号");
		}
		name = (TextView) findViewById(R.id.personalinfo_layout_name);
		personalinfo_profession = (TextView) findViewById(R.id.personalinfo_profession);
		profession = (TextView) findViewById(R.id.personalinfo_layout_profession);

		phone1 = (TextView) findViewById(R.id.personalinfo_phone1);
		phone2 = (TextView) findViewById(R.id.personalinfo_phone2);
		txtExtPhone = (TextView) findViewById(R.id.txtExtPhone);
		phone2.setOnClickListener(this);
		workPhone = (TextView) findViewById(R.id.personalinfo_work_phone);
		workPhone.setOnClickListener(this);
		familyPhone = (TextView) findViewById(R.id.personalinfo_family_phone);
		familyPhone.setOnClickListener(this);
		email = (TextView) findViewById(R.id.personalinfo_layout_email);
		findViewById(R.id.personalinfo_layout_btn).setOnClickListener(this);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rlfj = (RelativeLayout) findViewById(R.id.rfj);
		ll_email = (RelativeLayout) findViewById(R.id.ll_email);
		llMobile = (RelativeLayout) findViewById(R.id.llMobile);
		person_info = (ScrollView) findViewById(R.id.person_info);
		llMobile.setOnClickListener(this);
		icon.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rlfj.setOnClickListener(this);
		ll_email.setOnClickListener(this);
	}
	private void initData(){

		if (mUserInfor == null){
			return;
		}
		// The image URL is the prefix from getSeverUrl for this icon followed by the icon path.
		// The default icon shows while loading and the result is cropped to a circle.
		Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(mUserInfor.user_icon) +mUserInfor.user_icon).
				placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(icon);
		name.setText(mUserInfor.Name);
		// Both branches cut the position text the same way; only the department source differs. A
		// 12-character position shows its first 9 characters plus "...", and a 9-character one
		// shows whole.
		if (deptId > 0){
			profession.setText(mQihuaJni.GetDepartmentDisplay(deptId));
			if (mUserInfor.Position.length() > 9){
				personalinfo_profession.setText(mUserInfor.Position.substring(0,9)+"...");
			}
			else{
				personalinfo_profession.setText(mUserInfor.Position);
			}
		}
		else{
			profession.setText(dbSevice.getUserDeptStrAll(mUserInfor.UserID));
			if (mUserInfor.Position.length() > 9){
				personalinfo_profession.setText(mUserInfor.Position.substring(0,9)+"...");
			}
			else{
				personalinfo_profession.setText(mUserInfor.Position);
			}
		}

		phone1.setText(""+mUserInfor.Mobile);
		// Phone1, Phone2, Phone3 and PhoneExt show a not-set placeholder when blank. Phone1,
		// Phone2 and Phone3 also count whitespace-only text as blank. Mobile and Email are written
		// as they are.
		if(mUserInfor.Phone1 == null || mUserInfor.Phone1.trim().length() == 0){
			phone2.setText("未设置");
		}else {
			phone2.setText(mUserInfor.Phone1);
		}

		if (!TextUtils.isEmpty(mUserInfor.PhoneExt)){
			txtExtPhone.setText(mUserInfor.PhoneExt);
		}
		else{
			txtExtPhone.setText("未设置");
		}
		if(mUserInfor.Phone2 == null || mUserInfor.Phone2.trim().length() == 0){
			workPhone.setText("未设置");
		}else {
			workPhone.setText(""+mUserInfor.Phone2);
		}

		if(mUserInfor.Phone3 == null || mUserInfor.Phone3.trim().length() == 0){
			familyPhone.setText("未设置");
		}else {
			familyPhone.setText(mUserInfor.Phone3);
		}

		email.setText(""+mUserInfor.Email);
		// The watermark is built from the user's name and mobile only on API 23 and above. A null
		// drawable leaves the current background in place.
		if (Build.VERSION.SDK_INT >= 23) {
			BitmapDrawable bitmapDrawable = WaterMarkUtils.getInstance().yxtWaterMarkBackground(this, mUserInfor.Name, mUserInfor.Mobile);
			if (bitmapDrawable != null){
				person_info.setBackgroundDrawable(bitmapDrawable);
			}
		}


	}
	@Override
	protected void onPause() {
		super.onPause();
		// The watermark bitmap is released on every pause, and initData builds a new one on each
		// resume.
		WaterMarkUtils.getInstance().recycleBitmap();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.title_layout_leftRel:
				finish();
				break;
			case R.id.personalinfo_layout_icon: //头像
				// A click on the avatar is ignored when there is no icon. Otherwise the browser
				// gets the large icon URL when it is non-empty and the small one when it is not.
				if(mUserInfor == null|| mUserInfor.user_icon == null )
					return;
				Intent intent = new Intent(PersonalInfoActivity.this, browPhotoAcitivity.class);
				intent.putExtra("photo_Tag", mUserInfor);
				intent.putExtra("defaultIcon", R.drawable.moren_icon);

				if(mUserInfor.user_bigicon != null && ! mUserInfor.user_bigicon.equals("")){
					intent.putExtra("Url", mUserInfor.user_bigicon);
				}else{
					intent.putExtra("Url", mUserInfor.user_icon);
				}
				Log.d("tt", mUserInfor.user_icon);
				startActivity(intent);
				break;
			// Each row passes the same number as index and mode. Index 0 is never used here; only
			// onActivityResult opens the dialog with 0.
			case R.id.rl1: //手机2
				showAddPhoneDialog(1,phone2,1);
				break;
			case R.id.rl2: //工作电话
				showAddPhoneDialog(2,workPhone,2);
				break;
			case R.id.rl3: //家庭电话
				showAddPhoneDialog(3,familyPhone,3);
				break;
			case R.id.rfj: //分机
				showAddPhoneDialog(4,txtExtPhone,4);
				break;
			case R.id.personalinfo_layout_btn: //密码
				// The password stored in Save is passed in so the dialog can check the old
				// password the user types.
				showPassDialog(Save.getUserInforPw(PersonalInfoActivity.this));
				break;
			case R.id.llMobile: //手机1
				// The primary mobile row does not edit in place. It opens WarnActivity with the
				// current mobile number.
				startActivity(new Intent(this, WarnActivity.class).putExtra("mobile", mUserInfor.Mobile));
				break;
			case R.id.ll_email: //邮箱
				final UIAlertViewEdit alertViewEdit = new UIAlertViewEdit();
				// The email is edited in the shared UIAlertViewEdit dialog. Only a confirmed entry
				// that passes isEmail is sent, and the loading dialog stays up until a result
				// message calls dismissDialog.
				alertViewEdit.show("修改邮箱","", "取消", "确定", "输入邮箱",new UIAlertViewEdit.AlertCallBackEdit(){
					@Override
					public void onCallBackEdit(boolean isPositive) {
						if(isPositive){
							alertViewEdit.alertDialog_content.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							final String emailName = alertViewEdit.alertDialog_content.getText().toString().trim();
							boolean email = isEmail(emailName);
							if(email){
								showLoadingDialog("请稍后");
								// The native call runs off the UI thread. Its outcome arrives
								// later through HanderRecvMsg, not as a return value.
								new Thread(){
									public void run() {
										mQihuaJni.ChangeEmail(emailName);
									}
								}.start();

							}else {
								showToast("邮箱格式不正确");
							}
						}
					}
				},this);
				break;
			default:
				break;
		}
	}

	public static boolean isEmail(String strEmail) {
		if (strEmail == null || "".equals(strEmail)) {
			return false;
		}
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * index chooses which server call sends the number, and mode chooses the title, hint and
	 * prefilled text. textView is the label updated after confirming.
	 */
	public void showAddPhoneDialog(final int index, final TextView textView,
								   int mode) {
		// The custom view is set on the dialog's window after show(), which replaces the dialog's
		// own content.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Because the dialog cannot be cancelled, only its two buttons close it.
		alertDialog.setCancelable(false);
		alertDialog.show();
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.addphone_dialog_item, null, false);
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setLayout(-2, -2);
		dialogWindow.clearFlags(131072);
		dialogWindow.setContentView(view);
		final EditText editText1 = (EditText) view
				.findViewById(R.id.addphone_dialog_item_edit1);
		TextView diaName = (TextView) view.findViewById(R.id.diaName);
		TextView oldPsd = (TextView) view.findViewById(R.id.diaNameTitle);
		// Only mode 0 shows the diaNameTitle view. The other modes hide it.
		if (mode == 1) {
			oldPsd.setVisibility(View.GONE);
			diaName.setText("修改手机2");
			if (mUserInfor != null) {
				editText1.setText("" + mUserInfor.Phone1);
				editText1.setHint("输入手机2");
			}
		}else if(mode == 2){
			oldPsd.setVisibility(View.GONE);
			diaName.setText("修改办公电话");
			if (mUserInfor != null) {
				editText1.setText("" + mUserInfor.Phone2);
				editText1.setHint("输入办公电话");
			}
		}else if(mode == 3){
			oldPsd.setVisibility(View.GONE);
			diaName.setText("修改家庭电话");
			if (mUserInfor != null) {
				editText1.setText("" + mUserInfor.Phone3);
				editText1.setHint("输入家庭电话");
			}
		}else if(mode == 4){
			oldPsd.setVisibility(View.GONE);
			diaName.setText("修改分机");
			if (mUserInfor != null) {
				editText1.setText("" + mUserInfor.PhoneExt);
				editText1.setHint("输入分机");
			}
		}else if(mode == 0){
			oldPsd.setVisibility(View.VISIBLE);
			diaName.setText("修改手机1");
			if (mUserInfor != null) {
				editText1.setText("" + mUserInfor.Mobile);
				editText1.setHint("输入手机1");
			}
		}
		Button btn1 = (Button) view
				.findViewById(R.id.addphone_dialog_item_cancleBtn);
		Button btn2 = (Button) view
				.findViewById(R.id.addphone_dialog_item_sureBtn);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editText1.getWindowToken(), 0);
				alertDialog.cancel();
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The loading dialog appears before validation, so the rejection branch has to
				// dismiss it straight away.
				showLoadingDialog("请稍后");
				final String phone = editText1.getText().toString().trim();
				// Length is the only check here. Twenty characters pass, twenty-one are rejected,
				// and an empty string is accepted and sent.
				if (phone.length() > 20) {
					ConUtil.showToast(PersonalInfoActivity.this,
							"您添加的号码不正确，请重新填写");
					dismissDialog();
				} else {
					// ChangeMobile always takes all three numbers. Editing one of them resends the
					// other two from the current mUserInfor.
					if (index == 1) {
						new Thread(){
							public void run() {
								mQihuaJni.ChangeMobile(phone, ""+ mUserInfor.Phone2, ""+ mUserInfor.Phone3);
							};
						}.start();
					} else if (index == 2) {
						new Thread(){
							public void run() {
								mQihuaJni.ChangeMobile(""+mUserInfor.Phone1, phone, ""+ mUserInfor.Phone3);
							};
						}.start();

					} else if (index == 3) {
						new Thread(){
							public void run() {
								mQihuaJni.ChangeMobile(""+mUserInfor.Phone1,""+mUserInfor.Phone2,phone);
							};
						}.start();

					}else if (index == 4){ //分机
						new Thread(){
							public void run() {
								mQihuaJni.ChangePhoneExt(""+phone);
							};
						}.start();
					}
					else if (index == 0){ //手机1

						new Thread(){
							public void run() {
								mQihuaJni.ChangeLoginMobile(""+phone);
							};
						}.start();
					}
					// The label is changed as soon as a connection exists, before any result
					// arrives. A failed result later calls initData, which resets the label to the
					// stored value.
					if (ConUtil.isConn(PersonalInfoActivity.this)) {
						textView.setText(phone);
					} else {
						ConUtil.showToast(PersonalInfoActivity.this,
								"添加失败，请检查网络");
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							editText1.getWindowToken(), 0);
					alertDialog.cancel();
				}
			}
		});

	}
	//修改密码的对话框
	public void showPassDialog(final String yuanPassword) {
		// The password dialog uses the same window setup as the phone dialog but has three fields:
		// old, new and confirmation.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.personalinfo_dialog_item, null, false);
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setLayout(-2, -2);
		dialogWindow.clearFlags(131072);
		dialogWindow.setContentView(view);
		final EditText editText1 = (EditText) view
				.findViewById(R.id.personalinfo_dialog_item_edit1);
		final EditText editText2 = (EditText) view
				.findViewById(R.id.personalinfo_dialog_item_edit2);
		final EditText editText3 = (EditText) view
				.findViewById(R.id.personalinfo_dialog_item_edit3);
		Button btn1 = (Button) view
				.findViewById(R.id.personalinfo_dialog_item_cancleBtn);
		Button btn2 = (Button) view
				.findViewById(R.id.personalinfo_dialog_item_sureBtn);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editText1.getWindowToken(), 0);
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editText2.getWindowToken(), 0);
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editText3.getWindowToken(), 0);
				alertDialog.cancel();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The old password is compared exactly as typed, without trimming. If it is wrong,
				// only that field is cleared.
				if (editText1.getText().toString().equals(yuanPassword)) {
					String str1 = editText2.getText().toString();
					String str2 = editText3.getText().toString();

					// The checks run in order: Chinese characters, then length, then matching
					// entries, then difference from the old password. Only the Chinese-character
					// check clears both new fields. For example, "abc12" fails the length check at
					// 5 characters, and any length from 6 to 16 passes.
					if(ConUtil.isContainsChinese(str1) || ConUtil.isContainsChinese(str2)){
						ConUtil.showToast(PersonalInfoActivity.this,"新密码包含中文字符请重新填写");
						editText2.setText("");
						editText3.setText("");
						return;
					}
					if(str1.length() < 6 || str1.length() > 16){
						ConUtil.showToast(PersonalInfoActivity.this, "密码长度至少6位，最多16个字符");
						return;
					}
					if (str2.length() < 6 || str2.length() > 16) {
						ConUtil.showToast(PersonalInfoActivity.this, "密码长度至少6位，最多16个字符");
						return;
					}
					if(!str1.equals(str2)){
						ConUtil.showToast(PersonalInfoActivity.this, "确认密码与新密码不同请重新填写");
						return;
					}
					if(str1.equals(yuanPassword)){
						ConUtil.showToast(PersonalInfoActivity.this, "修改的新密码不能与原密码一致");
						return;
					}
					// The password is saved to the field before the call so the result handler can
					// persist it. This call runs on the calling thread, unlike the phone and email
					// changes.
					newPassword = str1;
					mQihuaJni.ChangePassword(str1+"");

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							editText1.getWindowToken(), 0);
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							editText2.getWindowToken(), 0);
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							editText3.getWindowToken(), 0);
					alertDialog.cancel();
				} else {
					ConUtil.showToast(PersonalInfoActivity.this, "原密码错误请重新填写原密码");
					editText1.setText("");
				}
			}
		});
		
	}
	@Override
	public void HanderRecvMsg(int msg, final int error_code, int srcId,
							  String severUrl, String my_userid, String jsoncontent){
		// The base class handles the message first, and then this screen reacts to the codes it
		// knows.
		super.HanderRecvMsg(msg,error_code,srcId,severUrl,my_userid,jsoncontent);
    	switch (msg) {
		// On success this reloads the signed-in user from the database and repaints the screen.
		case 100210:
			if(0 ==error_code){
				mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
				initData();
			}
			break;
		case 200009: //修改密码结果
			// The new password replaces the stored one only on success. Error code 1 gets its own
			// network message, and every other code gets a generic failure message.
			if (error_code == 0) {
				// 保存新密码
				if(newPassword != null){
					Save.putUserInforPw(PersonalInfoActivity.this,newPassword);
				}
				ConUtil.showToast(PersonalInfoActivity.this, "密码修改成功");

			} else if (error_code == 1) {
				ConUtil.showToast(PersonalInfoActivity.this,
						"连接服务器失败，请检查网络");
			} else {
				ConUtil.showToast(PersonalInfoActivity.this, "密码修改失败");
			}
			break;
			// Cases 200010, 200014 and 200047 are handled the same way. The loading dialog is
			// dismissed and the user is reloaded on success. On failure, initData repaints from
			// the unchanged mUserInfor, which undoes any label the phone dialog set early.
			case 200010:
				dismissDialog();
				if(0 ==error_code){
					showToast("修改成功");
					mUserInfor = dbSevice.getUserInfor(QIhuaAPP
							.getUserID());
					initData();
				}else{
					showToast("修改失败");
					initData();
				}
				break;
			case 200014:
				dismissDialog();
                if(0 ==error_code){
                    showToast("修改成功");
                    mUserInfor = dbSevice.getUserInfor(QIhuaAPP
                            .getUserID());
                    initData();
                }else{
					showToast("修改失败");
					initData();
                }
                break;
			case 200047:
				dismissDialog();
				if(0 ==error_code){
					showToast("修改成功");
					mUserInfor = dbSevice.getUserInfor(QIhuaAPP
							.getUserID());
					initData();
				}else{
					showToast("修改失败");
					initData();
				}
				break;
			// This code only closes the loading dialog and shows no message.
			case 200043:
				dismissDialog();
				break;
			default:
				break;
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 123 with RESULT_OK reaches this branch. It opens the phone dialog in
		// mode 0, which edits phone1 and sends the number through ChangeLoginMobile.
		if(requestCode == 123 && resultCode == RESULT_OK){
			showAddPhoneDialog(0,phone1,0);
		}
	}
}
