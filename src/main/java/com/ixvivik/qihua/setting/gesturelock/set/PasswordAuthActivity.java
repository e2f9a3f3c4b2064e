package com.ixvivik.qihua.setting.gesturelock.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

/**
 * Dialog-sized screen that checks typed text against the password from Save.getUserInforPw. The
 * "type" extra sets the title and buttons: "alter" changes the title, "set_gesture" shows
 * op_parent, and "auth_password" hides Cancel and blocks Back. Each OK press adds to
 * SafeAuthUtil's attempt count. A match resets the count, returns RESULT_OK and closes this screen
 * and GestureAuthActivity. A miss shows how many tries are left, and once none remain it calls
 * release on a worker thread, then closes auth and goes to login on the UI thread.
 */
public class PasswordAuthActivity extends BaseActivity implements View.OnClickListener {

    private String type;
    private TextView title;
    private EditText password_edit;
    private TextView auth_notice;
    private LinearLayout op_parent;
    private Button btn_cancel;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        // Outside touches and swipe-back are turned off, so the dialog closes only through its
        // buttons or an allowed Back press.
        this.setFinishOnTouchOutside(false);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_password_auth);
        setWindowSize();
        // This may be null; every check on it uses TextUtils.isEmpty before equals.
        type = getIntent().getStringExtra("type");
        initView();
    }
    private void initView(){
        title = findViewById(R.id.title);
        password_edit = findViewById(R.id.password_edit);
        auth_notice = findViewById(R.id.auth_notice);
        op_parent = findViewById(R.id.op_parent);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        //修改密码时头部是验证原密码
        if(!TextUtils.isEmpty(type)&&type.equals("alter")){
            title.setText("验证原密码");
        }else {
            title.setText("请输入登录密码");
        }
        // "auth_password_from_gesture" keeps the layout defaults, and types that are not matched
        // here, such as the "close_auth" and "open_auth" sent by WakeProtectActivity, do the same.
        if (!TextUtils.isEmpty(type) && type.equals("set_gesture")) {
            op_parent.setVisibility(View.VISIBLE);
        } else if(!TextUtils.isEmpty(type) && type.equals("auth_password_from_gesture")){

        }else if (!TextUtils.isEmpty(type) && type.equals("auth_password")) {
            btn_cancel.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                checkPassword();
                break;
        }
    }
    private void checkPassword() {
        String passWord = password_edit.getText().toString();
        // Empty input is ignored and does not use up an attempt.
        if (TextUtils.isEmpty(passWord)) {
            return;
        }

        String originPw = Save.getUserInforPw(this);
        // The attempt is counted before the compare, so a correct entry is counted too and then
        // cleared by resetAuthCount.
        SafeAuthUtil.addAuthCount();
        if (passWord.equals(originPw)) {
            SafeAuthUtil.resetAuthCount();
            setResult(RESULT_OK);
            SafeAuthUtil.isNeedShowAuthPage = false;
            // Asks ScreenManager to pop this class and GestureAuthActivity, then finishes this
            // instance directly as well.
            ScreenManager.getScreenManager().popActivity(PasswordAuthActivity.class);
            ScreenManager.getScreenManager().popActivity(GestureAuthActivity.class);
            this.finish();
        } else {
            // This is read after addAuthCount, so it already includes this miss; zero or less
            // takes the release-and-login path.
            int times =  SafeAuthUtil.getLastAuthCount();
            if (times <= 0) {
                showLoadingDialogWithListener("", true);
                    // SafeAuthUtil.release runs off the UI thread while the loading dialog is
                    // shown; dismissing it, closeAuth and goToLogin then run back on the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SafeAuthUtil.release();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    SafeAuthUtil.closeAuth();
                                    SafeAuthUtil.goToLogin();
                                }
                            });
                        }
                    }).start();
            } else {
                auth_notice.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(type) && type.equals("alter")) {
                    auth_notice.setText( "密码错误，您还有" + times + "次机会");
                } else {
                    auth_notice.setText( "唤醒密码错误，您还有" + times + "次机会");
                }

                // Clears the field for the next try while the notice stays visible.
                password_edit.setText("");
            }
        }
    }

    private void setWindowSize() {
        WindowManager m = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window is three quarters of the screen width, so a 1080-pixel-wide display gives
        // 810.
        p.width = (int) (dm.widthPixels * 0.75);
        getWindow().setAttributes(p);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed for "auth_password" and whenever no attempts remain, so either case
        // keeps the user on this prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(type) && type.equals("auth_password")) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && SafeAuthUtil.getLastAuthCount() <= 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
