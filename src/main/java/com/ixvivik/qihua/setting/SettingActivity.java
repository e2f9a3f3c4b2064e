/*
 * Runs the settings screen. On create it binds views and click listeners, and on each resume it
 * reloads the current user's record, the native ring and message-display settings, the saved
 * switch states and the update marker. Clicks go through one onClick, which opens other screens or
 * starts native requests. Replies to those requests arrive later through HanderRecvMsg, keyed by
 * command number, which updates the screen or finishes the flow. Logout has two steps: the exit
 * dialog sets exiteflag and reports the online status, and only the matching reply runs logout.
 */
package com.ixvivik.qihua.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.login.AmendPasswordActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mRl;
	private RelativeLayout titleleft;
	/**
	 * The initial empty object is replaced in initView by a database lookup that may return null,
	 * so later code checks for null before reading its fields.
	 */
	private UserInfor mUserInfor = new UserInfor();
	private ImageView icon;
	private TextView name, profession,personalinfo_profession,tv_version;
	private SwitchButton set_layout_onReadBtn;
	private SwitchButton set_layout_diaboloBtn;
	private SwitchButton set_layout_shockBtn;
	private SwitchButton set_person_address;
	private ImageView update_red;
	private TextView title_layout_title;
	private RelativeLayout set_layout_huawei;
	private TextView tv_huawei;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		initView();
	}

	//初始化view以及相应的点击事件
	private void initView() {
		// The record is looked up by the id the native layer reports for the logged-in user.
		mUserInfor = dbSevice.getUserInfor(mQihuaJni.GetUserID());
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		title_layout_title = (TextView) findViewById(R.id.title_layout_title);
		title_layout_title.setText("设置");
		mRl = (RelativeLayout) findViewById(R.id.rl);
		icon = (ImageView) findViewById(R.id.personalinfo_layout_icon);
		name = (TextView) findViewById(R.id.personalinfo_layout_name);
		profession = (TextView) findViewById(R.id.personalinfo_layout_profession);
		set_person_address = (SwitchButton) findViewById(R.id.set_person_address);
		set_layout_diaboloBtn = (SwitchButton) findViewById(R.id.set_layout_diaboloBtn);
		set_layout_shockBtn = (SwitchButton) findViewById(R.id.set_layout_shockBtn);
		set_layout_onReadBtn = (SwitchButton) findViewById(R.id.set_layout_onReadBtn);
		tv_version = (TextView) findViewById(R.id.tv_version);
		personalinfo_profession = (TextView) findViewById(R.id.personalinfo_profession);
		icon.setOnClickListener(this);
		update_red = (ImageView) findViewById(R.id.update_red);
		set_layout_huawei = (RelativeLayout) findViewById(R.id.set_layout_huawei);
		tv_huawei = (TextView) findViewById(R.id.tv_huawei);

		mRl.setOnClickListener(this);
		findViewById(R.id.set_layout_diaboloBtn).setOnClickListener(this);
		findViewById(R.id.set_layout_shockBtn).setOnClickListener(this);
		set_layout_onReadBtn.setOnClickListener(this);
		findViewById(R.id.set_layout_hxbh).setOnClickListener(this);// 唤醒保护
		set_layout_huawei.setOnClickListener(this);//进入华为省电模式
		titleleft.setOnClickListener(this);
		set_person_address.setOnClickListener(this);//展示个人通信录信息

		findViewById(R.id.set_layout_Synchronous).setOnClickListener(this);//同步历史数据
		findViewById(R.id.set_layout_wdsb).setOnClickListener(this);
		findViewById(R.id.set_layout_assistRel).setOnClickListener(this);
		findViewById(R.id.set_layout_renewRel).setOnClickListener(this);
		findViewById(R.id.set_layout_aboutRel).setOnClickListener(this);
		findViewById(R.id.set_change_company).setOnClickListener(this);
		findViewById(R.id.set_layout_exitBtn).setOnClickListener(this);
		findViewById(R.id.set_layout_uploaderrFile).setOnClickListener(this);
		findViewById(R.id.set_layout_pwd).setOnClickListener(this);
		
		// The switch-company row is shown only when the native company count is not exactly 1.
		if (mQihuaJni.GetMyCompanySize() ==1) {
			findViewById(R.id.set_change_company).setVisibility(View.GONE);
		}
		
		//隐藏华为省电模式入口
		set_layout_huawei.setVisibility(View.GONE);
		// Both the row and its label are hidden, so the set_layout_huawei case in onClick has no
		// visible entry point.
		tv_huawei.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initData runs on every resume rather than once, so settings changed on other screens are
		// read again when the user comes back.
		initData();
	}
	
	/**
	 * Removes every double quote, so "\"3060\"" becomes "3060" and can be parsed as an integer.
	 */
	public String stringReplace(String mString){
		return mString.replace("\"", "");
	}

	//数据初始化，以及相应设置按钮的点击事件
	private void initData() {
		String verName = "";
		set_layout_shockBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked) {
					mQihuaJni.SetMsgShowType(0);
				} else {
					mQihuaJni.SetMsgShowType(1);
				}
			}
		});
		// Uses the same mapping as the vibration switch: checked is ring type 0, unchecked is 1.
		set_layout_diaboloBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked) {
					mQihuaJni.SetRingType(0);
				} else {
					mQihuaJni.SetRingType(1);
				}
			}
		});
		set_layout_onReadBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
				if (isChecked) {
					Save.PutNoReadContactState(SettingActivity.this, true);
				} else {
					Save.PutNoReadContactState(SettingActivity.this, false);
				}
			}
		});

		// Looks the user up again when the record is missing, for example after the load in
		// initView returned null.
		if (mUserInfor == null) {
			mUserInfor = dbSevice.getUserInfor(mQihuaJni.GetUserID());

		}
		
		// With no stored server version, the update dot stays hidden.
		if(TextUtils.isEmpty(Save.getServerVersion(this))){
			update_red.setVisibility(View.GONE);
		}else{
         try{
        	int server = Integer.parseInt(stringReplace(Save.getServerVersion(SettingActivity.this)));
        	int local = Integer.parseInt(stringReplace("3056"));
     		if(local > server){
     			update_red.setVisibility(View.GONE);
     		}else{
     			update_red.setVisibility(View.VISIBLE);
     		}
         }catch(NumberFormatException e){
         	
         }

		}

		try {
			// If the package lookup fails, verName stays an empty string and the version label is
			// blank.
			verName = "" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0x00004000).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tv_version.setText(verName);

		// The switches are set from the current native and saved values, so they match state
		// changed elsewhere.
		if (mQihuaJni.GetRingType() == 0) {
			set_layout_diaboloBtn.setChecked(true);
		} else {
			set_layout_diaboloBtn.setChecked(false);
		}

		if (mQihuaJni.GetMsgShowType() == 0) {
			set_layout_shockBtn.setChecked(true);
		} else {
			set_layout_shockBtn.setChecked(false);
		}

		if (Save.GetNoReadContactState(this)) {
			set_layout_onReadBtn.setChecked(true);
		} else {
			set_layout_onReadBtn.setChecked(false);
		}

		if(Save.getPersonAddressState(this)){
			set_person_address.setChecked(true);
		}else{
			set_person_address.setChecked(false);
		}
		// Turning the switch on starts the permission flow only while the saved state is false.
		// The state is saved as true only after the dialog in obtionContacts is confirmed. Turning
		// it off saves false at once. The refresh broadcast goes out on every change.
		set_person_address.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
				
				if(isChecked){
					if (!Save.getPersonAddressState(SettingActivity.this)) {
						autoObtainContactsPermission();
					}
				}else {
					Save.putPersonAddressState(SettingActivity.this, false);
					buttonView.setChecked(false);
				}
				Intent mIntent = new Intent();
				mIntent.setAction("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT");
				LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(mIntent);
			}
		});
		// The avatar URL is the prefix from getSeverUrl followed by the icon path. The placeholder
		// shows while Glide loads, and the image is cropped to a circle.
		if (mUserInfor == null) {
			icon.setImageResource(R.drawable.qihua_app_icon);
		} else {

			Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(mUserInfor.user_icon) + mUserInfor.user_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.placeholder(R.drawable.moren_icon)
					.into(icon);
			profession.setText(dbSevice.getUserDeptStrAll(mUserInfor.UserID));
			// Positions longer than 9 characters are cut: a 12-character title shows its first 9
			// characters plus "...".
			if (mUserInfor.Position.length() > 9) {
				personalinfo_profession.setText(mUserInfor.Position.substring(0, 9) + "...");
			} else {
				personalinfo_profession.setText(mUserInfor.Position);
			}
			name.setText(mUserInfor.Name);
			

		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that FastClickUtil reports as too fast are dropped before any action.
		if (FastClickUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.set_layout_renewRel:// 版本更新
			// The version check starts only with a connection. Its loading dialog is dismissed
			// when command 100006 arrives in HanderRecvMsg.
			if (ConUtil.isConn(this)) {
				this.showLoadingDialog("检测中...");
				mQihuaJni.CheckVersion();
			} else {
				this.showToast("网络连接失败");
			}
			break;
		case R.id.set_layout_Synchronous://同步聊天记录
			SynchronousHistoryData();
			break;
		case R.id.set_layout_shockBtn:// 震动
			SettingActivity.this.showToast("点击消息震动提醒");
			break;
		case R.id.set_layout_diaboloBtn:// 铃声
			SettingActivity.this.showToast("点击消息铃声提醒");
			break;
		// Nothing happens on click; the toggle is handled by the listener set in initData.
		case R.id.set_layout_onReadBtn:// 通讯录未读消息
			
			break;
		case R.id.title_layout_leftRel:
			this.finish();
			break;
		case R.id.personalinfo_layout_icon:
			// The viewer opens only when an icon path exists. It shows the large icon when that is
			// non-empty and the small icon otherwise.
			if (mUserInfor != null && mUserInfor.user_icon != null) {
				Intent mIt = new Intent(SettingActivity.this, browPhotoAcitivity.class);
				mIt.putExtra("defaultIcon", R.drawable.moren_icon);
				if (mUserInfor.user_bigicon != null && !mUserInfor.user_bigicon.equals("")) {
					mIt.putExtra("Url", mUserInfor.user_bigicon);
				} else {
					mIt.putExtra("Url", mUserInfor.user_icon);
				}
				mIt.putExtra("photo_Tag", mUserInfor);

				startActivity(mIt);
			}
			break;
		case R.id.set_layout_hxbh:// 唤醒保护
			startActivity(new Intent(this, WakeProtectActivity.class));
			break;
		case R.id.rl:
			startActivity(new Intent(SettingActivity.this, PersonalInfoActivity.class));
			break;
		case R.id.set_layout_aboutRel:// 关于企话
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.set_layout_assistRel:
			startActivity(new Intent(SettingActivity.this, AssistActivity.class));
			break;
		case R.id.set_change_company:// 切换企业
			startActivity(new Intent(this, SwitchEnterprise.class));
			break;
		case R.id.set_layout_wdsb:// 我的设备
			startActivity(new Intent(this, MyEquipmentActivity.class));
			break;

		case R.id.set_layout_exitBtn:// 退出登陆
			UIAlertView mAlertView = new UIAlertView();
			mAlertView.show("提示", "确定要退出吗？", "取消", "确定", new UIAlertView.AlertCallBack() {

				@Override
				public void onCallBack(boolean isOK) {
					if (isOK) {
						showLoadingDialog("正在退出...");
						// 先上报离线状态，收到回执后再执行退出
						exiteflag = 3;
						String time = StringUtils.formatDateTime(new Date(System.currentTimeMillis()),
								"yyyy-MM-dd HH:mm:ss");
						// The status report carries the current time as "yyyy-MM-dd HH:mm:ss" and
						// the OPID saved under the stored user name.
						mQihuaJni.SendOnlineStatis(1, time,
								Save.getOPID(SettingActivity.this, Save.getUserInforName(SettingActivity.this)), 0);
					}
				}
			}, this);
			break;
		case R.id.set_layout_uploaderrFile://上报错误文件
			// The file is checked here on the UI thread so the user gets a toast right away, and
			// checked again inside the thread before it is sent.
			final File errorlog = new File(Constent.LogPath + "errorlog.txt");
			if (!errorlog.exists()) {
				showToast("没有信息可以上报");
				return;
			}
			Thread thread = new Thread(){

				@Override
				public void run() {
					// fileCount counts uploads still waiting for a reply; case 200013 decrements
					// it and reports success once it drops to zero or below.
					fileCount = 0;
					if(errorlog.exists()) {
						fileCount++;
						QIhuaAPP.getInstance().getQIhuaJni().SendLogFile(errorlog.getAbsolutePath(), 0);
					}
				}
			};
			thread.start();
			break;
		case R.id.set_layout_pwd://修改密码
			startActivity(new Intent(this, AmendPasswordActivity.class));
			break;
			
		case R.id.set_layout_huawei://进入华为省电模式
			// The manufacturer string is lowercased so the substring match ignores case.
			String manufacturer = Build.MANUFACTURER;
            // 判断手机厂商
            if (manufacturer.toLowerCase().contains("huawei")) {
                goToHuaWeiWeb();
            } else if (manufacturer.toLowerCase().contains("xiaomi")) {
            }
			break;
			default:
				break;
		}
	}
	/**
	 * The count of sent log files still awaiting a 200013 reply. It is set on the upload thread
	 * and read in HanderRecvMsg.
	 */
	int fileCount = 0;
	
	/**
	 * 根据华为EMUI版本打开对应的说明页面
	 */
	private void goToHuaWeiWeb() {
		// The help page is chosen by substring of the EMUI version: EmotionUI_3, 4 or 5 each open
		// a different page, and any other version opens nothing.
		String currentVersion = getEMUI();
		if(currentVersion.contains("EmotionUI_3")){
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", "/PZDF_MS_MOBILE/huawei/p8.html")
					.putExtra("key_webviewpagetitle", "").putExtra("titleType", ""));
		}else if(currentVersion.contains("EmotionUI_4")){
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", "/PZDF_MS_MOBILE/huawei/mate7.html")
					.putExtra("key_webviewpagetitle", "").putExtra("titleType", ""));
		}else if(currentVersion.contains("EmotionUI_5")){
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", "/PZDF_MS_MOBILE/huawei/mate8.html")
					.putExtra("key_webviewpagetitle", "").putExtra("titleType", ""));
		}
	}



    /**
     * 获取华为系统版本
     * @return version 系统版本
     */
    public static String getEMUI() {
        String line = null;
        try {
            // Calls the hidden SystemProperties.get(String) by reflection. The first invoke
            // argument is ignored for a static method. Any exception leaves line null, and null is
            // returned.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getMethod = cls.getDeclaredMethod("get", new Class<?>[]{String.class});
            line = (String) getMethod.invoke(cls, new Object[]{"ro.build.version.emui"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return line;
    }

	private void SynchronousHistoryData() {
		UIAlertView mAlertView = new UIAlertView();
		// The sync asks for confirmation first, then calls GetHistoryMessage on a worker thread.
		// The loading dialog closes when command 200044 arrives.
		mAlertView.show("", "历史数据较多，需要较长时间，确定要全部同步吗", "取消", "确定", new UIAlertView.AlertCallBack() {

			@Override
			public void onCallBack(boolean isOK) {
				if (isOK) {
					showLoadingDialog("加载中,请稍后...");
					new Thread(new Runnable() {

						@Override
						public void run() {
							mQihuaJni.GetHistoryMessage();
						}
					}).start();
				}
			}
		}, this);
	}

	/**
	 * Runs on a worker thread in a fixed order: reset app flags, clear the login state, stop
	 * MyService, log out natively, then start MainActivity with isLock set.
	 */
	private void logout() {
		showLoadingDialog("正在退出...");
		Thread logoutThread = new Thread() {
			@Override
			public void run() {
				QIhuaAPP.getInstance().restoreDefaultSettings();//清除各种标志
				//退出账号的同时，保存登录状态为false，下次登录时要求输入密码
				Save.setLoginState(SettingActivity.this, false);

				Intent serverintent = new Intent(SettingActivity.this, MyService.class);
				serverintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				stopService(serverintent);
				mQihuaJni.MakeLogout();
				SettingActivity.this.dismissDialog();
				Intent intent = new Intent(SettingActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isLock", true);
				startActivity(intent);
				// Removes every other activity, so pressing back from MainActivity cannot return
				// to this screen or other screens of the old session.
				ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
			}

		};
		logoutThread.start();
	}
	/**
	 * Stays 0 until the exit dialog is confirmed, which sets it to 3.
	 */
	private int exiteflag = 0;

	/** 接收底层的消息 */
	@Override
	public void HanderRecvMsg(int commandno, int serialno, int flag, String src, String dest, String result) {
		// The base class handles the message first; the cases below only add this screen's
		// reactions.
		super.HanderRecvMsg(commandno, serialno, flag, src, dest, result);

		switch (commandno) {
		
		case 100210:// 更改用户信息
			// serialno 0 marks success here and in the other cases; the avatar is reloaded only on
			// success.
			if (serialno == 0) {
				mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
				if (mUserInfor == null) {
					icon.setImageResource(R.drawable.qihua_app_icon);
				} else {
					Glide.with(QIhuaAPP.getInstance())
							.load(QIhuaAPP.getSeverUrl(mUserInfor.user_icon) + mUserInfor.user_icon)
							.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
							.placeholder(R.drawable.moren_icon)
							.into(icon);
				}
			}
			break;
		case 200003:
			// The user record is reloaded and the whole screen refreshed, but only when the record
			// is found.
			mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
			if (mUserInfor != null) {
				this.initData();
			}
			break;
		case 200053:
			if (this.exiteflag == 3) {
				this.dismissDialog();
				this.logout();
			}
			break;
		case 200044:
			dismissDialog();
			// Closes the dialog opened by SynchronousHistoryData and reports the result of the
			// history sync.
			if (serialno == 0) {// 成功
				this.showToast("加载成功");
			} else {// 失败
				this.showToast("加载失败");
			}
			break;
		case 100006:// 检测版本升级
			this.dismissDialog();
			if (serialno == 0) {
				// The mustupdate field is read from the result string; src carries the version
				// that is stored.
				String urid = mQihuaJni.DecodeArgument(result, "mustupdate");
				// When mustupdate is 0 or 1, src is stored as the server version, which shows the
				// dot on the next resume. Any other value stores "0", which hides the dot.
				if ("0".equals(urid) || "1".equals(urid)) {
					Save.putServerVersion(this, src);
				} else {
                   Toast.makeText(SettingActivity.this, "当前是最新版本", Toast.LENGTH_LONG).show();
                   Save.putServerVersion(this, "0");
				}
			} else {
				Toast.makeText(SettingActivity.this, "检测失败", Toast.LENGTH_LONG).show();
			}

			break;
		case 200013:
			// The count is decremented before checking serialno, so failed uploads also count as
			// answered.
			fileCount--;
			// The local log is deleted only after a successful reply whose src names that file.
			if (serialno==0 && src!=null) {
				if(src.contains("errorlog.txt")) {
					FileHelper.deleteFile(Constent.LogPath + "errorlog.txt");
				}
                if(src.contains("requestlog.txt")) {
                	FileHelper.deleteFile(Constent.LogPath + "requestlog.txt");
				}
			}
			// The success toast appears once when the last reply arrives and is successful.
			if (serialno==0 && fileCount<=0) {
				this.showToast("上传成功");
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onDestroy() {
		// The view fields are cleared before the base onDestroy runs.
		mRl = null;
		icon = null;
		name = null;
		profession = null;
		set_layout_diaboloBtn = null;
		set_layout_shockBtn = null;
		tv_version = null;
		personalinfo_profession = null;
		update_red = null;
		super.onDestroy();
	}

	/**
	 * 获取联系人信息权限
	 */
	private void autoObtainContactsPermission() {
		// Request code 1 must match the case in onRequestPermissionsResult, which continues the
		// flow once permission is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
		} else {
			obtionContacts();
		}
	}

	/**
	 * Saves the contacts state only here: confirming saves true, checks the switch and sends the
	 * refresh broadcast, and cancelling saves false and unchecks it.
	 */
	private void obtionContacts(){
		UIAlertView mAlertView = new UIAlertView();
		mAlertView.show("", "开启通讯录将显示个人通讯录信息", "取消", "确定", new UIAlertView.AlertCallBack() {
			@Override
			public void onCallBack(boolean isOK) {
				if (isOK) {
					Save.putPersonAddressState(SettingActivity.this, true);
					set_person_address.setChecked(true);
					Intent kIntent = new Intent();
					kIntent.setAction("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT");
					LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(kIntent);
				} else {
					Save.putPersonAddressState(SettingActivity.this, false);
					set_person_address.setChecked(false);
				}
			}
		}, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1:
				// An empty grantResults array, as when the request is interrupted, is treated as a
				// denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					obtionContacts();
				} else {
					Toast.makeText(this, "获取联系人的权限申请失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
		// The base class still receives the result after this screen has handled request code 1.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
