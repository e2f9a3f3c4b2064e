package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.GesturePref;
import com.ixvivik.qihua.setting.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.setting.gesturelock.ResetGestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.view.ListPopup;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for wake protection, driven by SafeAuthUtil's auth type (0 off, 1 gesture, 2
 * login password) and wake time (1 whole period, 2 offline period). setView reads both values and
 * shows the matching rows. It runs at creation, on every onResume and after each change. Flipping
 * the main switch does not change state by itself: it starts a gesture or password check for a
 * result, and onActivityResult applies closeAuth or setPasswordLock only on RESULT_OK. Choosing
 * gesture works the same way through GestureSetupActivity, and a wake mode set by the server
 * disables the switch.
 */
public class WakeProtectActivity extends BaseActivity implements View.OnClickListener {
    private SwitchButton set_wakeup_off;
    private RelativeLayout set_layout_protect_type;
    private TextView set_layout_protect_type_tv;
    private RelativeLayout set_modify_gesture;
    private RelativeLayout set_show_gesture_path;
    private SwitchButton set_show_gesture_path_btn;
    private RelativeLayout awake_protect_time;
    private TextView awake_protect_time_tv;
    private LinearLayout awake_parent;
    private LinearLayout awake_off_parent;
    private TextView awake_auth_notice;
    /**
     * Both popups share this list; each clears and refills it before showing, and the click
     * handlers index into it, so each position matches the order of the add calls.
     */
    private List<String> popupList = new ArrayList<>();
    private RelativeLayout titleleft;
    private TextView titlecontext;
    private SafeAuthUtil safeAuthUtil;
    /**
     * These request codes are told apart in onActivityResult.
     */
    public static final int REQUEST_CODE_SET_GESTURE = 100;
    public static final int REQUEST_CODE_SET_PASSWORD = 200;
    public static final int REQUEST_CODE_CLOSE_AUTH = 300;
    public static final int REQUEST_CODE_OPEN_AUTH = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_protect);
        init();
        initView();
    }

    /**
     * Must run before initView, because setView reads safeAuthUtil and it is created here.
     */
    private void init() {
        safeAuthUtil = new SafeAuthUtil();
        SafeAuthUtil.initServerWakeMode();
    }

    private void initView() {
        titleleft = findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        titlecontext = findViewById(R.id.title_layout_title);
        titlecontext.setText("唤醒保护");
        awake_off_parent = findViewById(R.id.awake_off_parent);
        set_wakeup_off = findViewById(R.id.set_wakeup_off);
        set_layout_protect_type = findViewById(R.id.set_layout_protect_type);
        set_layout_protect_type_tv = findViewById(R.id.set_layout_protect_type_tv);
        set_modify_gesture = findViewById(R.id.set_modify_gesture);
        set_show_gesture_path = findViewById(R.id.set_show_gesture_path);
        set_show_gesture_path_btn = findViewById(R.id.set_show_gesture_path_btn);
        awake_protect_time = findViewById(R.id.awake_protect_time);
        awake_protect_time_tv = findViewById(R.id.awake_protect_time_tv);
        awake_parent = findViewById(R.id.awake_parent);
        awake_auth_notice = findViewById(R.id.awake_auth_notice);
        setView();

        set_layout_protect_type.setOnClickListener(this);
        awake_protect_time.setOnClickListener(this);
        set_modify_gesture.setOnClickListener(this);
        awake_off_parent.setOnClickListener(this);
        // setView always sets the switch to match the stored type, so if setChecked fires this
        // listener, none of its branches match (off with type 1 or 2, on with type 0) and nothing
        // is launched.
        set_wakeup_off.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isOpen) {
                // The switch stays where the user moved it; if the check is cancelled, onResume's
                // setView moves it back to match the unchanged type.
                int type = safeAuthUtil.getAuthType();
                if (!isOpen) {
                    // Turning it off asks for the gesture under gesture auth or the password under
                    // password auth; any other type launches nothing.
                    if (type == 1) {
                        Intent intent = new Intent(WakeProtectActivity.this, ResetGestureAuthActivity.class);
                        intent.putExtra("type", "close_auth");
                        WakeProtectActivity.this.startActivityForResult(intent, REQUEST_CODE_CLOSE_AUTH);
                    } else if (type == 2) {
                        Intent intent = new Intent(WakeProtectActivity.this, PasswordAuthActivity.class);
                        intent.putExtra("type", "close_auth");
                        WakeProtectActivity.this.startActivityForResult(intent, REQUEST_CODE_CLOSE_AUTH);
                    }
                } else {
                    // Turning it on from type 0 always starts with the login password, and on
                    // success onActivityResult sets wake time 1 and the password lock.
                    if (type == 0) {
                        Intent intent = new Intent(WakeProtectActivity.this, PasswordAuthActivity.class);
                        intent.putExtra("type", "open_auth");
                        WakeProtectActivity.this.startActivityForResult(intent, REQUEST_CODE_OPEN_AUTH);
                    }

                }
            }
        });
        // Defaults to shown when the preference has never been saved, and each toggle writes it
        // straight back.
        set_show_gesture_path_btn.setChecked(GesturePref.getBoolean("showGesturePath", true));
        set_show_gesture_path_btn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isOpen) {
                GesturePref.putBoolean("showGesturePath", isOpen);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setView();
    }

    private void setView() {

        // Nothing in this screen enables the switch again once it is disabled here.
        if (safeAuthUtil.isSetServerWakeMode()) {
            set_wakeup_off.setEnabled(false);
        }

        // 0 未开启，1 手势密码，2 登录密码
        int type = safeAuthUtil.getAuthType();
        // Any other type value leaves the views as they are.
        switch (type) {
            case 0:
                configNoneAuthView();
                break;
            case 1:
                configGestureView();
                break;
            case 2:
                configPasswordView();
                break;
        }
    }

    private void configNoneAuthView() {
        set_wakeup_off.setChecked(false);
        awake_parent.setVisibility(View.GONE);
        awake_auth_notice.setVisibility(View.GONE);
    }

    private void configPasswordView() {
        set_wakeup_off.setChecked(true);
        awake_parent.setVisibility(View.VISIBLE);
        awake_auth_notice.setVisibility(View.VISIBLE);

        set_layout_protect_type.setVisibility(View.VISIBLE);
        awake_protect_time.setVisibility(View.VISIBLE);
        set_modify_gesture.setVisibility(View.GONE);
        set_show_gesture_path.setVisibility(View.GONE);

        set_layout_protect_type_tv.setText("登录密码");

        setProtectTime();
    }

    private void configGestureView() {
        set_wakeup_off.setChecked(true);
        awake_parent.setVisibility(View.VISIBLE);
        awake_auth_notice.setVisibility(View.VISIBLE);

        set_layout_protect_type.setVisibility(View.VISIBLE);
        awake_protect_time.setVisibility(View.VISIBLE);
        set_modify_gesture.setVisibility(View.VISIBLE);
        set_show_gesture_path.setVisibility(View.VISIBLE);

        set_layout_protect_type_tv.setText("手势密码");

        setProtectTime();
    }

    private void setProtectTime() {
        // 1 全程时段，2 断网时段
        int time = safeAuthUtil.getWakeTime();
        // Any value other than 1 or 2 leaves the label unchanged.
        switch (time) {
            case 2:
                awake_protect_time_tv.setText("断网时段");
                break;
            case 1:
                awake_protect_time_tv.setText("全程时段");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.set_layout_protect_type:
                changeProjectType();
                break;
            case R.id.set_modify_gesture:
                modifyGesture();
                break;
            case R.id.awake_protect_time:
                modifyProjectTime();
                break;
            case R.id.awake_off_parent:
                // Only explains why the switch is disabled; if server mode is not set, tapping
                // here does nothing.
                if (safeAuthUtil.isSetServerWakeMode()) {
                    Toast.makeText(this, "单位管理员开启，不能关闭", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Choosing the type already in use returns early. Login password is applied at once with no
     * check, while gesture opens GestureSetupActivity with "set_gesture" and waits for
     * REQUEST_CODE_SET_GESTURE.
     */
    private void changeProjectType() {
        popupList.clear();
        popupList.add("登录密码");
        popupList.add("手势密码");
        new ListPopup(this).show(set_layout_protect_type, popupList, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int position) {
                String item = popupList.get(position);
                if (item.contains("登录密码")) {
                    if (safeAuthUtil.getAuthType() == 2) {
                        return;
                    }

                    SafeAuthUtil.setPasswordLock();
                    setView();
                    Toast.makeText(WakeProtectActivity.this, "登录密码设置成功", Toast.LENGTH_SHORT).show();
                } else if (item.contains("手势密码")) {
                    if (safeAuthUtil.getAuthType() == 1) {
                        return;
                    }
                    Intent intent = new Intent(WakeProtectActivity.this, GestureSetupActivity.class);
                    intent.putExtra("type", "set_gesture");
                    WakeProtectActivity.this.startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
                }
            }
        });
    }

    private void modifyProjectTime() {
        // Stops here with a toast when SafeAuthUtil does not allow the wake time to change.
        if (!safeAuthUtil.isCanChangeWakeTime()) {
            Toast.makeText(this, "单位管理员设置，不能修改", Toast.LENGTH_SHORT).show();
            return;
        }

        popupList.clear();
        popupList.add("断网时段");
        popupList.add("全程时段");
        new ListPopup(this).show(set_layout_protect_type, popupList, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int position) {
                String item = popupList.get(position);
                if (item.contains("断网时段")) {
                    safeAuthUtil.setWakeTime(2);

                }
                else if (item.contains("全程时段")) {
                    safeAuthUtil.setWakeTime(1);
                }

                // Only the time label depends on the wake time, so only that label is refreshed.
                setProtectTime();
            }
        });
    }

    private void modifyGesture() {
        // Started without a result, so no outcome comes back here; onResume refreshes the views
        // when the user returns.
        Intent intent = new Intent(WakeProtectActivity.this, ResetGestureAuthActivity.class);
        intent.putExtra("type", "set_gesture");
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs RESULT_OK, so a cancelled check changes nothing and onResume then
        // puts the views back.
        super.onActivityResult(requestCode, resultCode, data);
        //手势设置请求返回成功，打开手势设置页
        if (requestCode == REQUEST_CODE_SET_GESTURE && resultCode == RESULT_OK) {
            // After the first setup succeeds, GestureSetupActivity opens again, this time with no
            // type extra.
            Intent intent = new Intent(WakeProtectActivity.this, GestureSetupActivity.class);
            this.startActivity(intent);
        } else if (requestCode == REQUEST_CODE_SET_PASSWORD && resultCode == RESULT_OK) {
            SafeAuthUtil.setPasswordLock();
            setView();
        } else if (requestCode == REQUEST_CODE_CLOSE_AUTH && resultCode == RESULT_OK) {
            SafeAuthUtil.closeAuth();
            setView();
        } else if (requestCode == REQUEST_CODE_OPEN_AUTH && resultCode == RESULT_OK) {
            // Turning protection on sets wake time 1 before the password lock is applied.
            safeAuthUtil.setWakeTime(1);
            SafeAuthUtil.setPasswordLock();
            setView();
        }
    }

}
