/*
 * Drives the login screen, from filling in saved credentials through sending a login request to
 * handling the reply. On start it either follows an intent path carrying type 10010, which saves
 * the given phone and password, hides the form and logs in at once, or it loads the saved
 * credentials. With saved credentials it may skip the form and open InformationActivity directly.
 * A manual login sends LoginToServer on a worker thread. The reply comes back through
 * HanderRecvMsg, which either saves the user data and posts message 100 for handleMessage to open
 * the next screen, or restores the form and shows a toast.
 */
package com.ixvivik.qihua.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.yxt.daemon.BaseApplication;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The whole set is requested in one call, but only when write access to external storage is
     * missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS

    };

    private ImageView headImage;
    private TextView forgetPWText;
    private Button button;

    private ClearEditText UserName;
    private ClearEditText Pw;
    private String uName;
    private String Password;
    private String headUrl;

    private TextView tvProtocol,tvPrivacyProtocol;

    /**
     * When true, a failed login reply deletes the company saved for the user and the stored
     * company ID. Both the direct 10010 login and a manual login set it.
     */
    private boolean removeCompIdFlag = false;

    private int loginFlag = 0;
    private ClearEditText aucodeEdt;
    private LinearLayout countDownBtn;
    private TextView countDownTextView;
    /**
     * Seconds left in the resend countdown, reset to 60 once it reaches zero.
     */
    private int Time = 60;
    private boolean isCountDown = false;

    private CheckBox cbProtocol;
    /**
     * Each run takes one second off Time. While time is left it calls TimeUp, which shows the new
     * value and reposts this runnable after 1000 ms. Starting from 60, the labels read 59s, 58s
     * and so on down to 1s. The run that brings Time to 0 resets it to 60, clears isCountDown and
     * shows the resend label.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            Time--;
            if (Time > 0) {
                TimeUp();
            } else {
                Time = 60;
                isCountDown = false;
                countDownTextView.setText("重新获取");
            }
        }
    };
    /**
     * Written by SendCodeThread on its worker thread and read by CheckCodeRunnable on the UI
     * thread.
     */
    String checkCode = "";

    private int type;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);

        setSwipeBackEnable(false);
        checkNotice(false);
        Intent i = getIntent();
        if(i!=null) {
            type = i.getIntExtra("type", 0);
            // This path saves the intent's tel and newPw with an empty head URL and user ID 0. It
            // then returns before init() and the permission request run.
            if(type == 10010){
                showLoadingDialog("登录中...");

                uName = i.getStringExtra("tel");
                Password = i.getStringExtra("newPw");
                headUrl = "";
                Save.PutUserInfor(this, uName, Password, headUrl, 0, "");

                InitLayout();
                return;
            }
        }

        // Creates the folders, initialises the native layer and starts the services before the
        // saved credentials are read.
        init();
        uName = Save.getUserInforName(this);
        Password = Save.getUserInforPw(this);
        headUrl = Save.getUserInforHeadUrl(this);

        InitLayout();

        getPersimmions();
    }

    /**
     * Asks only on API 23 and later, where runtime permissions exist. The check uses write storage
     * alone, so if that one is granted none of the others is asked for.
     */
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A lock request clears the saved password and the field, so the user has to type it
        // again.
        boolean isLock = intent.getBooleanExtra("isLock", false);
        if(isLock){
            Save.putUserInforPw(this, "");
            Password = Save.getUserInforPw(this);

            Pw.setText("");
        }


        // Runs the same setup as onCreate again, restarting the service and the daemon for the
        // reused activity.
        init();
    }

    private void init() {
        FileHelper.creatDir(Constent.BasePath);
        FileHelper.creatDir(Constent.LogPath);
        FileHelper.creatDir(Constent.DbPath);
        FileHelper.creatDir(Constent.ImagePath);

        QihuaJni.InitJni(MainActivity.this);

        // 启动保活服务
        Intent intent = new Intent();
        intent.setClass(this, MyService.class);
        intent.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
        startService(intent);

        //daemon 守护进程
        BaseApplication app = (BaseApplication) this.getApplication();
        app.startRun(getApplicationContext(), 1);
    }

    private void InitLayout() {
        headImage = findViewById(R.id.fragment_main_headImage);
        forgetPWText = findViewById(R.id.fragment_main_forgetPWText);
        forgetPWText.setOnClickListener(this);
        button = findViewById(R.id.btnlogin);
        button.setOnClickListener(this);

        UserName = findViewById(R.id.userName);
        Pw = findViewById(R.id.userPw);

        //------用户名修改之后，加载头像地址------
        UserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {     //当改变之后，加载头像
                    // Below 11 characters no lookup runs. An empty field resets the avatar to the
                    // default placeholder, and a partial number leaves it as it was.
                    if (s.length() < 11 ) {
                            if (s.length() == 0){
                                Glide.with(MainActivity.this).load(
                                        "").placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headImage);
                            }
                        return;
                    }

                //开启线程操作数据库查询用户头像，当手机号为11位时，根据手机号查询
                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 11 characters triggers a lookup; longer input starts the
                        // thread but does nothing. If the database has no match, the URL saved
                        // earlier is still loaded below.
                        if (dbSevice != null && s.length() == 11 ) {
                            final ArrayList<UserInfor> userList =  dbSevice.getFIndUserInfor(s.toString());
                            if (userList.size()>0) {
                                String imageUrl ="http://"+mQihuaJni.GetFileServer(userList.get(0).user_icon)+userList.get(0).user_icon;
                                Save.putUserInforHeadUrl(MainActivity.this,imageUrl);
                            }
                            headImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    String userInforHeadUrl = Save.getUserInforHeadUrl(MainActivity.this);
                                    Glide.with(MainActivity.this).load(
                                            userInforHeadUrl).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headImage);
                                }
                            });
                        }
                    }
                });
                thread.start();

            }
        });

        // For the 10010 path the form is hidden and the login is sent right away. HanderRecvMsg
        // shows the form again only if the reply is a failure.
        if (type == 10010){
            UserName.setText(uName);
            Pw.setText(Password);

            showInterface(false);
            removeCompIdFlag = true;
            loginToServer();
        } else {
            // Shows the saved avatar, then checks whether the saved session can skip the form.
            Glide.with(getApplicationContext()).
                    load(headUrl).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headImage);
            isLogin();
        }

        tvProtocol = findViewById(R.id.tv_protocol);
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("key_intowebviewpage", "http://www.vendor.example/usera/index.html?project="+getString(R.string.app_name));
                startActivity(intent);
            }
        });

        tvPrivacyProtocol = findViewById(R.id.tv_privacy_protocol);
        tvPrivacyProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("key_intowebviewpage", "file:///android_asset/accept.html");
                startActivity(intent);
            }
        });

    }

    /**
     * Fills the form from the saved values. It moves to InformationActivity without any network
     * call only when the saved login flag is set, both saved name and password are non-empty, and
     * a company ID other than 0 is stored for the user.
     */
    private void isLogin(){


        UserName.setText(uName);
        Pw.setText(Password);

        boolean isLogged = Save.isLogged(getApplicationContext());

        int compId = Save.getCompID(QIhuaAPP.getInstance(), uName);

        if(isLogged && !TextUtils.isEmpty(uName) && !TextUtils.isEmpty(Password) && compId !=0){
            dismissDialog();
            autoLogin();

            Intent intent = new Intent(MainActivity.this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage", true);
            startActivity(intent);
            finish();
        }

    }


    /**
     * Sets up the native session from local data only. It selects the user's database for the
     * company, sets the company when it is not 0, and stores the credentials.
     */
    private void autoLogin(){
        int compId = Save.getCompID(QIhuaAPP.getInstance(), uName);
        mQihuaJni.UseDatabase(uName, compId);
        if(compId !=0) {
            mQihuaJni.SetUseCompID(compId);
        }
        mQihuaJni.SetUserInfo(uName, Password);
    }

    /**
     * Shows the current value before reposting. A call with Time 60 shows "60s" and the next tick
     * shows 59.
     */
    public void TimeUp() {
        isCountDown = true;
        countDownTextView.setText(Time + "s" + "重新获取");

        mHandler.postDelayed(runnableTime, 1000);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnlogin://登录

                // Set to 5 on every login tap.
                loginFlag = 5;

                // Hides the keyboard before validation, so toasts and the loading dialog are not
                // covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                login();
                break;
            case R.id.fragment_main_forgetPWText://忘记密码
                Intent intent = new Intent(MainActivity.this,
                        LoginForgetpw.class);
                intent.putExtra("shouji", "" + uName);
                // The current user name is passed on so the phone field there can be filled in.
                startActivityForResult(intent, 10086);
                break;
            case R.id.get_code:
                getAuCode(v);
                break;

            default:
                break;
        }
    }

    /**
     * Stops with a toast at the first failed check: empty name, empty password, the code check, or
     * no network. Only when all pass does it mark failures for cleanup and send the request.
     */
    private void login() {
        uName = UserName.getText().toString().trim();
        if (uName == null || uName.length() == 0) {
            ConUtil.showToast(this, "用户名不能为空");
            return;
        }
        Password = Pw.getText().toString().trim();
        if (Password == null || Password.length() == 0) {
            ConUtil.showToast(this, "密码不能为空");
            return;
        }

        if (checkCode()){

        } else return;

        if (!ConUtil.isConn(this)) {
            ConUtil.showToast(this, "请检查网络连接");
            return;
        }

        // Any failure reply from this attempt will now delete the company saved in loginToServer.
        removeCompIdFlag = true;
        showLoadingDialog("登录中...");

        loginToServer();
    }

    /**
     * No result is read here. HanderRecvMsg acts on the reply messages whose first value is
     * 200002.
     */
    private void loginToServer(){

        new Thread() {
            @Override
            public void run() {
                // Saves the company for the user under the current company ID before the request,
                // so that a failed reply can delete it again.
                LoginUtil.getInstance().saveUserCompany(Save.getCompID(MainActivity.this, uName), uName, Password);
                mQihuaJni.LoginToServer(uName, Password);
            }
        }.start();
    }

    /**
     * Returns an empty string when no user info is stored. Otherwise it builds the URL in the same
     * way as the text watcher.
     */
    private String getHeadUrl() {
        String url = "";

        UserInfor user = QIhuaAPP.getUserInfor(this);
        if (user != null) {
            url = "http://" + mQihuaJni.GetFileServer(user.user_icon) + user.user_icon;
        }

        return url;
    }

    /**
     * Opens the next screen only for message 100, and only once the success case has set
     * loginStateFinsh to 1 and the saved login flag is set.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (Save.isLogged(QIhuaAPP.getInstance()) && mQihuaJni.loginStateFinsh == 1 && msg.what == 100) {
            Intent intent = new Intent(MainActivity.this, InformationActivity.class);
            intent.putExtra("loginFlag", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Removing all callbacks and messages stops the countdown runnable and any pending message 100
     * from running after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Only i equal to 200002 is handled here, and j carries the login result. 0 is success; each
     * other code listed below gets its own toast or screen.
     */
    @Override
    public void HanderRecvMsg(int i, int j, int k1, String s, String s1, String s2) {
        super.HanderRecvMsg(i, j, k1, s, s1, s2);
        if(i ==200002) {
            // Any non-zero result shows the form again, which undoes the hiding done on the 10010
            // path.
            if(j !=0){
                showInterface(true);
            }

            dismissDialog();

            // Deletes the saved company and the stored company ID only when the failure comes from
            // a login sent by this activity.
            if(j !=0 && removeCompIdFlag){
                LoginUtil.getInstance().deleteUserCompany(uName, Save.getCompID(this, uName));
                Save.removeCompID(this);
            }

            switch (j) {
                case 0:
                    // On success the user data is saved with the head URL, user ID and account,
                    // where a null account is stored as an empty string. The return skips the
                    // toasts below.
                    mQihuaJni.loginStateFinsh = 1;
                    if(!TextUtils.isEmpty(uName)){
                        Save.PutUserInfor(this, uName, Password,getHeadUrl(),mQihuaJni.GetUserID(),
                                mQihuaJni.GetUserAccount()==null?"":mQihuaJni.GetUserAccount());
                    }
                    dismissDialog();
                    mHandler.sendEmptyMessage(100);
                    LoginUtil.getInstance().resetFinishList();
                    return;
                case 1:
                    Utility.showToast(getApplicationContext(), "请求网络失败", 1);
                    break;
                case 2:
                    Utility.showToast(getApplicationContext(), "未获得响应", 1);
                    break;
                case 3:
                    // Removes the stored company ID for this code even when removeCompIdFlag is
                    // false.
                    Save.removeCompID(this);
                    Utility.showToast(getApplicationContext(), "用户不存在", 1);
                    break;
                case 4:
                    Utility.showToast(getApplicationContext(), "密码错误", 1);
                    break;

                case 6:
                    Utility.showToast(getApplicationContext(), "登录失败", 1);
                    break;
                case 11:
                    Utility.showToast(getApplicationContext(), "必须升级", 1);
                    break;
                case 14:
                    Utility.showToast(getApplicationContext(), "服务到期，请联系管理员", 1);
                    break;
                case 15:
                    // Code 15 sends the user to SwitchEnterprise with the typed credentials and no
                    // toast, marking that it came from this screen.
                    Intent intent = new Intent(MainActivity.this, SwitchEnterprise.class);
                    intent.putExtra("name", uName);
                    intent.putExtra("psw", Password);
                    intent.putExtra("from","main");
                    startActivity(intent);
                    break;
                case 16:
                    Utility.showToast(getApplicationContext(), "帐号已被锁定，请通过“忘记密码”设置新密码", 1);
                    break;
                case 20:
                    Utility.showToast(getApplicationContext(), "该账号已被锁定，请联系管理员。", 1);
                    break;
                // Codes not listed above give no toast. The form has still been shown and the
                // dialog dismissed above.
                default:
                    return;
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the layout keeps its size while the form is hidden.
     */
    private void showInterface(boolean show){
        if(show) {
            button.setVisibility(View.VISIBLE);
            headImage.setVisibility(View.VISIBLE);
            forgetPWText.setVisibility(View.VISIBLE);
            UserName.setVisibility(View.VISIBLE);
            Pw.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
            headImage.setVisibility(View.INVISIBLE);
            forgetPWText.setVisibility(View.INVISIBLE);
            UserName.setVisibility(View.INVISIBLE);
            Pw.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every call replaces the resource configuration with a default one, so device settings such
     * as font scale do not change this screen's layout.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }


    private void getAuCode(View view) {



    }



    //验证码校验，当前直接通过

    private boolean checkCode() {
        return true;
    }
}
