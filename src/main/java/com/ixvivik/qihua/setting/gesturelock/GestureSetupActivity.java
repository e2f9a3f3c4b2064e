/*
 * Sets a new gesture password in two rounds. A first drawing of at least MIN_CELLS cells is held
 * in firstGesture. A second drawing with the same Arrays.toString text is saved through
 * GesturePref, after which SafeAuthUtil switches protection to the gesture lock and resets its
 * counter. A second drawing that differs is rejected but keeps firstGesture, so the user can retry
 * the confirmation, and the reset link drops firstGesture to start over. Each rejected drawing
 * shows red for 500 ms and is then cleared.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * 设置手势密码 -- 绘制两次一致后保存，唤醒保护改为手势密码
 */
public class GestureSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    /**
     * Checked before any comparison, so a drawing of three cells is rejected in either round and
     * leaves firstGesture unchanged.
     */
    private static final int MIN_CELLS = 4;

    private static final String INFO_FIRST = "请绘制手势密码";
    private static final String INFO_AGAIN = "请再次绘制手势密码";
    private static final String ERROR_TOO_SHORT = "至少连接4个点，请重新绘制";
    private static final String ERROR_DIFFERENT = "与上次绘制不一致，请重新绘制";

    private TextView titlecontext;
    private RelativeLayout titleleft;
    private LockPatternView vLockPatternView;
    private TextView vInfoTv, vResetTv;

    @ColorInt int normalColor;
    @ColorInt int errorColor;

    /** The first drawing, waiting for its confirmation; null before it. */
    private String firstGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setSwipeBackEnable(false);
        normalColor = Color.parseColor("#666666");
        errorColor = Color.RED;
        setContentView(R.layout.activity_gesture_setup);
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("设置手势密码");
        titleleft.setOnClickListener(this);
        vLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        vInfoTv = (TextView) findViewById(R.id.info_tv);
        vResetTv = (TextView) findViewById(R.id.reset_gesture);
        vResetTv.setOnClickListener(this);
        vLockPatternView.setOnPatternListener(this);
        showInfo(INFO_FIRST, normalColor);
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
        if (pattern.size() < MIN_CELLS) {
            showWrong(ERROR_TOO_SHORT);
            return;
        }
        // Saved in the text form that GestureAuthActivity compares later drawings against.
        String gesture = Arrays.toString(pattern.toArray());
        if (firstGesture == null) {
            firstGesture = gesture;
            // Cleared at once, unlike a rejected drawing, so the second round starts on an empty
            // grid. The reset link becomes visible only from this point.
            vLockPatternView.clearPattern();
            showInfo(INFO_AGAIN, normalColor);
            vResetTv.setVisibility(View.VISIBLE);
        } else if (firstGesture.equals(gesture)) {
            GesturePref.setGesturePassword(this, gesture);
            SafeAuthUtil.setGestureLock();
            // Restarts the unlock attempt count for the new gesture.
            SafeAuthUtil.resetAuthCount();
            showToast("手势密码设置成功");
            finish();
        } else {
            showWrong(ERROR_DIFFERENT);
        }
    }

    /**
     * Sets the text and its colour together, so a normal prompt after an error replaces the red.
     */
    private void showInfo(String text, int color) {
        vInfoTv.setText(text);
        vInfoTv.setTextColor(color);
    }

    private void showWrong(String text) {
        showInfo(text, errorColor);
        vLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        vLockPatternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                vLockPatternView.clearPattern();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.reset_gesture:// 重新绘制第一次
                // Nulling firstGesture makes the next valid drawing the new first one.
                firstGesture = null;
                vLockPatternView.clearPattern();
                showInfo(INFO_FIRST, normalColor);
                vResetTv.setVisibility(View.GONE);
                break;
        }
    }
}
