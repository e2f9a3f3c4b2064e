/*
 * Drives the wake-protection flows through Robolectric as a user would: log in, open the settings,
 * tap switches and rows, and draw patterns on LockPatternView with draw(). Each screen an activity
 * asks for is built from the intent it started, and each verification screen's result code is
 * handed back to its caller with receiveResult, innermost screen first. After each flow, the saved
 * protection state is checked through SafeAuthUtil. The lock tests fill the ActivityManager's task
 * list so that pausing the main screen looks like leaving the app and resuming it looks like
 * coming back.
 */
package com.ixvivik.qihua.settings;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.setting.SettingActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.setting.gesturelock.ResetGestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wake protection settings, verifying the gesture before a change, the lock on return. */
public class WakeProtectTest extends SettingsTestCase {

    /**
     * Dots are numbered 0 to 8 row by row: GESTURE runs along the top row and then down to the
     * middle right, and WRONG runs down the left column and then to the bottom middle; both have
     * four dots, so WRONG passes the length check and fails only by not matching.
     */
    private static final int[] GESTURE = {0, 1, 2, 5};
    private static final int[] WRONG = {0, 3, 6, 7};

    private static LockPatternView pattern(android.app.Activity activity) {
        return (LockPatternView) activity.findViewById(R.id.lock_pattern);
    }

    /**
     * getNextStartedActivity takes the intent off the queue; the controller is returned so a test
     * can pause and resume the page.
     */
    private static ActivityController<WakeProtectActivity> openWakeProtection(SettingActivity settings) {
        tap(settings, R.id.set_layout_hxbh);
        return Robolectric.buildActivity(WakeProtectActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    /** A gesture set up on its own screen, as the reset dialog of the main screen leads to it. */
    private static void setUpGesture() {
        // Built without an intent; the first drawing is recorded and the second confirms it, and
        // finishing shows the gesture was accepted.
        GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class).setup().get();
        draw(pattern(setup), GESTURE);
        draw(pattern(setup), GESTURE);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void wakeProtectionIsTurnedOnWithThePasswordThenAGesture() {
        ActivityController<WakeProtectActivity> page = openWakeProtection(openSettings(loginAs("13800000001", "123456")));
        WakeProtectActivity wake = page.get();
        // Tapping the switch while it is off first asks for the login password; peek leaves the
        // intent queued for follow and keeps it for receiveResult.
        wake.findViewById(R.id.set_wakeup_off).performClick();
        Intent request = shadowOf(wake).peekNextStartedActivity();
        PasswordAuthActivity auth = follow(wake, PasswordAuthActivity.class);
        type(auth, R.id.password_edit, "123456");
        auth.findViewById(R.id.btn_ok).performClick();
        // The password screen's result code goes back to the wake page with no data, as the system
        // would deliver it when that screen closes.
        shadowOf(wake).receiveResult(request, shadowOf(auth).getResultCode(), null);
        // Turned on through the password, the protection type is the login password and the time
        // is the whole day.
        assertEquals("登录密码", text(wake, R.id.set_layout_protect_type_tv));
        assertEquals("全程时段", text(wake, R.id.awake_protect_time_tv));

        wake.findViewById(R.id.set_layout_protect_type).performClick();
        PopupWindow popup = shadowOf(QIhuaAPP.getInstance()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        GestureSetupActivity setup = follow(wake, GestureSetupActivity.class);
        draw(pattern(setup), GESTURE);
        assertEquals("请再次绘制手势密码", text(setup, R.id.info_tv));
        draw(pattern(setup), GESTURE);
        expectToast("手势密码设置成功");
        assertTrue(setup.isFinishing());

        // The type and switch are read again only after the page has been paused and resumed, as
        // when it comes back to the front after setup finishes.
        page.pause().resume();
        assertEquals("手势密码", text(wake, R.id.set_layout_protect_type_tv));
        assertTrue(((SwitchButton) wake.findViewById(R.id.set_wakeup_off)).isChecked());
    }

    @Test
    public void aGestureMustHaveFourDotsAndBeDrawnTheSameTwice() {
        loginAs("13800000001", "123456");
        GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class).setup().get();
        // Three dots are rejected before anything is recorded.
        draw(pattern(setup), 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(setup, R.id.info_tv));
        draw(pattern(setup), GESTURE);
        draw(pattern(setup), WRONG);
        assertEquals("与上次绘制不一致，请重新绘制", text(setup, R.id.info_tv));
        // Reset drops the first drawing, so WRONG can then be drawn twice as the new gesture.
        setup.findViewById(R.id.reset_gesture).performClick();
        draw(pattern(setup), WRONG);
        draw(pattern(setup), WRONG);
        assertTrue(setup.isFinishing());
        assertEquals(SafeAuthUtil.AUTH_TYPE_GESTURE, SafeAuthUtil.getAuthType());
    }

    @Test
    public void changingTheGestureFirstChecksTheCurrentOne() {
        SettingActivity settings = openSettings(loginAs("13800000001", "123456"));
        setUpGesture();
        WakeProtectActivity wake = openWakeProtection(settings).get();
        wake.findViewById(R.id.set_modify_gesture).performClick();
        ResetGestureAuthActivity check = follow(wake, ResetGestureAuthActivity.class);
        // After one wrong drawing, 4 tries remain.
        draw(pattern(check), WRONG);
        assertEquals("唤醒密码错误，您还有4次机会", text(check, R.id.info_tv));
        draw(pattern(check), GESTURE);
        // The right gesture leads on to the setup screen, where the new gesture would be drawn.
        follow(check, GestureSetupActivity.class);
    }

    @Test
    public void aGestureProtectionIsTurnedOffWithTheLoginPasswordInstead() {
        SettingActivity settings = openSettings(loginAs("13800000001", "123456"));
        setUpGesture();
        WakeProtectActivity wake = openWakeProtection(settings).get();
        // With a gesture set, turning the protection off first asks for that gesture; the check
        // screen offers the login password instead.
        wake.findViewById(R.id.set_wakeup_off).performClick();
        Intent closeRequest = shadowOf(wake).peekNextStartedActivity();
        ResetGestureAuthActivity check = follow(wake, ResetGestureAuthActivity.class);
        check.findViewById(R.id.auth_password).performClick();
        Intent passwordRequest = shadowOf(check).peekNextStartedActivity();
        PasswordAuthActivity auth = follow(check, PasswordAuthActivity.class);
        type(auth, R.id.password_edit, "123456");
        auth.findViewById(R.id.btn_ok).performClick();
        // Results go back innermost first: the password screen to the check screen, then the check
        // screen to the wake page.
        shadowOf(check).receiveResult(passwordRequest, shadowOf(auth).getResultCode(), null);
        shadowOf(wake).receiveResult(closeRequest, shadowOf(check).getResultCode(), null);
        assertEquals(SafeAuthUtil.AUTH_TYPE_NONE, SafeAuthUtil.getAuthType());
        assertFalse(((SwitchButton) wake.findViewById(R.id.set_wakeup_off)).isChecked());
    }

    @Test
    public void theCompanyAdministratorsProtectionCannotBeTurnedOff() {
        // Set before login, so the account's company asks for protection at all times.
        QihuaServer.get().directory.company(1001).wakeMode = SafeAuthUtil.SERVER_WAKE_MODE_ALL;
        WakeProtectActivity wake = openWakeProtection(openSettings(loginAs("13800000001", "123456"))).get();
        assertEquals("登录密码", text(wake, R.id.set_layout_protect_type_tv));
        assertFalse(wake.findViewById(R.id.set_wakeup_off).isEnabled());
        // The switch itself is disabled, so the tap lands on its parent row, which only shows a
        // toast; the time row does the same.
        wake.findViewById(R.id.awake_off_parent).performClick();
        expectToast("单位管理员开启，不能关闭");
        wake.findViewById(R.id.awake_protect_time).performClick();
        expectToast("单位管理员设置，不能修改");
    }

    /** The app goes to the background (another app in front) and comes back. */
    private static GestureAuthActivity leaveAndReturn(ActivityController<InformationActivity> main) {
        // While the main screen pauses, another package's activity is on top of the task list, so
        // the app appears to be in the background.
        ActivityManager am = (ActivityManager) QIhuaAPP.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(am).setTasks(Collections.singletonList(other));
        main.pause();
        // Idling lets work that was posted with a delay on the main looper run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        // On resume, the app's own start page is on top again, so the return is seen and the lock
        // screen is started from the main screen.
        ours.topActivity = new ComponentName(QIhuaAPP.getInstance(), StartPageActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(ours));
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return follow(main.get(), GestureAuthActivity.class);
    }

    /**
     * Goes through the login form and waits for the server's answer, so the main screen is built
     * from the intent that login started; the controller is returned so leaveAndReturn can pause
     * and resume it.
     */
    private static ActivityController<InformationActivity> signIn() {
        MainActivity login = loginWith("13800000001", "123456");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<InformationActivity> main =
                Robolectric.buildActivity(InformationActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        settle();
        return main;
    }

    @Test
    public void returningToTheAppAsksForTheGestureAndCountsDownWrongOnes() {
        ActivityController<InformationActivity> main = signIn();
        setUpGesture();
        GestureAuthActivity lock = leaveAndReturn(main);
        draw(pattern(lock), WRONG);
        // Each wrong drawing lowers the count shown by one: 4, then 3.
        assertEquals("唤醒密码错误，您还有4次机会", text(lock, R.id.info_tv));
        draw(pattern(lock), WRONG);
        assertEquals("唤醒密码错误，您还有3次机会", text(lock, R.id.info_tv));
        draw(pattern(lock), GESTURE);
        assertTrue(lock.isFinishing());
        // Passing the check restores the full number of tries.
        assertEquals(SafeAuthUtil.MAX_AUTH_COUNT, SafeAuthUtil.getLastAuthCount());
    }

    @Test
    public void fiveWrongGesturesEndTheSession() {
        ActivityController<InformationActivity> main = signIn();
        setUpGesture();
        GestureAuthActivity lock = leaveAndReturn(main);
        // Uses up every try.
        for (int i = 0; i < SafeAuthUtil.MAX_AUTH_COUNT; i++) {
            draw(pattern(lock), WRONG);
        }
        // Uses a one-element array because the lambda can capture only effectively final locals.
        final Intent[] login = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Drains every intent started in the app, because other screens may be queued ahead of
            // the login screen; if there are several login intents, the last one is kept.
            while ((next = shadowOf(QIhuaAPP.getInstance()).getNextStartedActivity()) != null) {
                if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    login[0] = next;
                }
            }
            return login[0] != null;
        });
        // The login screen is told it opens after a logout, the saved login is cleared, and the
        // protection is reset to none.
        assertTrue(login[0].getBooleanExtra("isLogOut", false));
        assertFalse(Save.isLogged(lock));
        assertEquals(SafeAuthUtil.AUTH_TYPE_NONE, SafeAuthUtil.getAuthType());
    }
}
