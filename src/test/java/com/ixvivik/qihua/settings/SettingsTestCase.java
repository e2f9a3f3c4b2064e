package com.ixvivik.qihua.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.setting.SettingActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** What the settings and account tests do as the user: open the settings, tap, confirm, draw a gesture. */
public abstract class SettingsTestCase extends QihuaTestCase {

    /** The main screen's title menu, "设置". */
    public static SettingActivity openSettings(InformationActivity main) {
        main.findViewById(R.id.iv_shuaxin).performClick();
        PopupWindow menu = shadowOf(QIhuaAPP.getInstance()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_2).performClick();
        return follow(main, SettingActivity.class);
    }

    /** 设置 → 退出登录, confirmed; the login screen that opens (on top of any screen started earlier). */
    public static MainActivity logout(InformationActivity main) {
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.set_layout_exitBtn);
        confirm();
        idleUntil(() -> MainActivity.class.getName()
                .equals(shadowOf(settings).peekNextStartedActivity().getComponent().getClassName()));
        endFinishedScreens();
        return follow(settings, MainActivity.class);
    }

    /** Types into the login form and taps 登录; the server's answer comes later. */
    public static MainActivity loginWith(String name, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.userPw)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        return login;
    }

    /** Waits until the activity asks for the next screen, then starts it. */
    public static <T extends Activity> T await(final Activity from, Class<T> expected) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        endFinishedScreens();
        return follow(from, expected);
    }

    /**
     * The system's part after screens finish: they are destroyed, and so no longer hear the
     * library's events (BaseActivity.onDestroy removes the callback). Robolectric leaves them
     * created, so a finished login screen would still answer the next login's 200002.
     */
    public static void endFinishedScreens() {
        QihuaJni jni = QihuaJni.getInstance(null);
        for (CommonCallBack callback : new ArrayList<CommonCallBack>(jni.callbackMap.values())) {
            if (callback instanceof Activity && ((Activity) callback).isFinishing()) {
                jni.removeCallBack(callback);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "确定" of the confirmation that is showing. */
    public static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.alertDialog_ok).performClick();
    }

    public static void expectToast(final String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws a pattern through the dots, numbered 0 to 8 row by row. */
    public static void draw(LockPatternView view, int... dots) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x(view, dots[i]), y(view, dots[i]), 0));
        }
        int last = dots[dots.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x(view, last), y(view, last), 0));
    }

    private static float x(View view, int dot) {
        float cell = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        return view.getPaddingLeft() + (dot % 3) * cell + cell / 2;
    }

    private static float y(View view, int dot) {
        float cell = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        return view.getPaddingTop() + (dot / 3) * cell + cell / 2;
    }
}
