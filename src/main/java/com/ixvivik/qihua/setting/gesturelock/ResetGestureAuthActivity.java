/*
 * Checks the stored gesture before the gesture lock may be changed, and offers the login password
 * as another way through via PasswordAuthActivity. The lock view hands each finished pattern to
 * onPatternDetected, which compares its string form with the stored gesture. A match resets the
 * shared failure count, then returns RESULT_OK or opens gesture setup, depending on the "type"
 * extra. Each miss adds to the persisted count in SafeAuthUtil. When no attempts remain, the
 * session is released on a worker thread and the app goes back to login.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 重置手势密码  -- 先验证当前手势密码，也可改用登录密码验证
 */
public class ResetGestureAuthActivity extends BaseActivity implements LockPatternView.OnPatternListener ,View.OnClickListener{

    private static final String SUCCESS_INFO = "手势密码正确";
    /**
     * Shown after a wrong pattern, with %d filled from SafeAuthUtil.getLastAuthCount(). onResume
     * finds this text by its 密码错误 part, so rewording it changes that check.
     */
    private static final String ERROR_PATTERN = "唤醒密码错误，您还有%d次机会";

    private TextView titlecontext;
    private LockPatternView vLockPatternView;
    private TextView vInfoTv, vAuthPasswordTv;
    private RelativeLayout titleleft;

    @ColorInt int normalColor ;
    @ColorInt int errorColor ;
    private static final int REQUEST_CODE_PASSWORD = 100;

    private String gesture;
    /**
     * Decides what a correct pattern does: "set_password" and "close_auth" return RESULT_OK,
     * "set_gesture" opens GestureSetupActivity, and any other value just closes the screen.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setSwipeBackEnable(false);
        normalColor = Color.parseColor("#666666");
        errorColor =  Color.RED;
        setContentView(R.layout.activity_reset_gesture_auth);
        type = getIntent().getStringExtra("type");
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("验证手势密码");
        titleleft.setOnClickListener(this);
        vLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        vInfoTv = (TextView) findViewById(R.id.info_tv);
        vAuthPasswordTv = (TextView) findViewById(R.id.auth_password);
        // Stored in the same string form that toString below produces. If none is stored there is
        // nothing to verify, so the user goes to setup instead.
        gesture = GesturePref.getGesturePassword(this);
        if(TextUtils.isEmpty(gesture)){
            startActivity(new Intent(this, GestureSetupActivity.class));
            finish();
        }
        vAuthPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResetGestureAuthActivity.this, PasswordAuthActivity.class);
                intent.putExtra("type","set_gesture");
                startActivityForResult(intent,REQUEST_CODE_PASSWORD);
            }
        });
        vLockPatternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // The drawn cells become the stored gesture's string form, so equal strings mean equal
        // patterns.
        String inputResult = toString(pattern);
        if (TextUtils.equals(inputResult, gesture)) {
            vInfoTv.setText(SUCCESS_INFO);
            vInfoTv.setTextColor(normalColor);
            // A correct pattern clears the persisted failure count, so the next check starts with
            // all MAX_AUTH_COUNT attempts.
            SafeAuthUtil.resetAuthCount();
            if(!TextUtils.isEmpty(type) && (type.equals("set_password") || type.equals("close_auth"))){
                setResult(RESULT_OK);
            }else if(!TextUtils.isEmpty(type) && type.equals("set_gesture")){
                startActivity(new Intent(this, GestureSetupActivity.class));
            }
            finish();
        } else {
            SafeAuthUtil.addAuthCount();
            // Example: with MAX_AUTH_COUNT 5 and four earlier misses, this miss makes wakeCount 5,
            // leaving 5 - 5 = 0, so the session is ended.
            if(SafeAuthUtil.getLastAuthCount() <= 0){
                // release writes preferences and restores settings, so it runs on a worker thread
                // behind a loading dialog. The dialog is dismissed and login is opened back on the
                // UI thread.
                this.showLoadingDialogWithListener("",true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SafeAuthUtil.release();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                SafeAuthUtil.goToLogin();
                            }
                        });
                    }
                }).start();

            }
            vInfoTv.setText(
                    String.format(Locale.getDefault(), ERROR_PATTERN, SafeAuthUtil.getLastAuthCount()));
            vInfoTv.setTextColor(errorColor);
            // The wrong pattern stays shown in error style for 500 ms, then the view is cleared
            // for another try.
            vLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            vLockPatternView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vLockPatternView.clearPattern();
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count only while the error text is showing. The count is re-read from
        // preferences, which other screens using SafeAuthUtil also update.
        if (vInfoTv.getText().toString().contains("密码错误")) {
            vInfoTv.setText(
                    String.format(Locale.getDefault(), ERROR_PATTERN, SafeAuthUtil.getLastAuthCount()));
        }
    }

    /**
     * 获取选中图案的结果
     */
    protected String toString(List<LockPatternView.Cell> pattern) {
        // Joins each Cell's own string form in list order, so the same cells drawn in a different
        // order give a different string.
        return Arrays.toString(pattern.toArray());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once no attempts remain, the back key is swallowed so the screen cannot be left while
        // release and goToLogin run.
        if(keyCode == KeyEvent.KEYCODE_BACK && SafeAuthUtil.getLastAuthCount() <= 0){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login-password check replaces the gesture check. "set_password" and
        // "close_auth" callers get RESULT_OK back, other types lead straight to setup.
        if(requestCode == REQUEST_CODE_PASSWORD && resultCode == RESULT_OK){
            //验证成功
            if(!TextUtils.isEmpty(type) && (type.equals("set_password") || type.equals("close_auth"))){
                setResult(RESULT_OK);
            }else{
                startActivity(new Intent(this, GestureSetupActivity.class));
            }
            finish();
        }
    }
}
