/*
 * Lock page shown when the user returns to the app. It compares each finished drawing, as
 * Arrays.toString text, with the gesture stored in GesturePref. A match resets SafeAuthUtil's
 * counter, clears isNeedShowAuthPage and closes the page. A miss adds to the counter and shows the
 * attempts left. When none are left, the session is released on a worker thread, then protection
 * is turned off and the user is sent to login on the UI thread. The back key is swallowed, and the
 * password link opens PasswordAuthActivity instead.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 手势密码解锁 -- 回到应用时的锁屏页。手势正确则关闭；错误时倒数剩余次数，用完则退出登录。
 * 也可改用登录密码解锁。
 */
public class GestureAuthActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    private static final String SUCCESS_INFO = "手势密码正确";
    /**
     * %d is filled with SafeAuthUtil.getLastAuthCount(), the number of attempts left after this
     * miss.
     */
    private static final String ERROR_PATTERN = "唤醒密码错误，您还有%d次机会";

    private LockPatternView vLockPatternView;
    private TextView vInfoTv, vAuthPasswordTv;

    @ColorInt int normalColor;
    @ColorInt int errorColor;

    /**
     * Kept in the same Arrays.toString form as a drawn pattern. It is "" when no gesture is set,
     * and a drawn pattern's text, which always starts with "[", never equals that.
     */
    private String gesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setSwipeBackEnable(false);
        normalColor = Color.parseColor("#666666");
        errorColor = Color.RED;
        setContentView(R.layout.activity_reset_gesture_auth);
        findViewById(R.id.title_layout_leftRel).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_layout_title)).setText("手势密码解锁");
        vLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        vInfoTv = (TextView) findViewById(R.id.info_tv);
        vAuthPasswordTv = (TextView) findViewById(R.id.auth_password);
        gesture = GesturePref.getGesturePassword(this);
        // The path is drawn unless the "showGesturePath" preference is false; when the preference
        // is not set, the path is shown.
        vLockPatternView.setInStealthMode(!GesturePref.getBoolean("showGesturePath", true));
        vAuthPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GestureAuthActivity.this, PasswordAuthActivity.class);
                // The type extra tells PasswordAuthActivity that it was opened from this gesture
                // page.
                intent.putExtra("type", "auth_password_from_gesture");
                startActivity(intent);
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
        // Both sides must come from Arrays.toString over the cells, the way GestureSetupActivity
        // saves them, or a correct drawing would never match.
        if (TextUtils.equals(Arrays.toString(pattern.toArray()), gesture)) {
            vInfoTv.setText(SUCCESS_INFO);
            vInfoTv.setTextColor(normalColor);
            SafeAuthUtil.resetAuthCount();
            SafeAuthUtil.isNeedShowAuthPage = false;
            finish();
            return;
        }
        SafeAuthUtil.addAuthCount();
        if (SafeAuthUtil.getLastAuthCount() <= 0) {
            // 次数用完：释放登录状态，关闭唤醒保护，回到登录页
            this.showLoadingDialogWithListener("", true);
            // SafeAuthUtil.release runs off the UI thread behind the loading dialog. Then
            // dismissing the dialog, closeAuth and goToLogin run back on the UI thread, in that
            // order.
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
        }
        vInfoTv.setText(String.format(Locale.getDefault(), ERROR_PATTERN, SafeAuthUtil.getLastAuthCount()));
        vInfoTv.setTextColor(errorColor);
        vLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // The wrong pattern stays on screen for 500 ms and is then cleared for the next try.
        vLockPatternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                vLockPatternView.clearPattern();
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 锁屏页不能用返回键离开
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
