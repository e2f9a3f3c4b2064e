/*
 * Robolectric tests of session handling. The first test restores a saved login through the splash
 * screen into the main screen. The second feeds three server events through the native bridge, one
 * per pass with a fresh login. Each event must toast, send the app back to the login screen with
 * isLogOut, and clear the logged-in flag. The third starts the background service, logs in through
 * activity controllers, and watches the fake server's online periods as the activities stop and
 * start again. closedPeriod scans those periods while holding the server's monitor.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.widget.EditText;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.nativestub.QihuaServer;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved-session branch, server-ended sessions and the online report. */
public class SessionTest extends QihuaTestCase {

    @Test
    public void aNewLaunchAfterLoginRestoresTheSessionIntoTheMainScreen() {
        loginAs("13800000001", "123456");
        new SharedUtil(QIhuaAPP.getInstance()).saveBooleanValue("isUseAlready", true);
        QihuaServer.get().makeLogout();

        // The splash tap leads to the login screen, and from there the saved session carries on to
        // the main screen without typing.
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        splash.findViewById(R.id.activity_splish_img).performClick();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity login = follow(splash, MainActivity.class);
        InformationActivity main = follow(login, InformationActivity.class);
        settle();
        // The restored main screen is asked to show the auth page, and company id 1001 is saved
        // for the account.
        assertTrue(main.getIntent().getBooleanExtra("isNeedShowAuthPage", false));
        assertEquals(1001, Save.getCompID(main, "13800000001"));
    }

    @Test
    public void serverEndedSessionsBringBackTheLoginScreen() {
        // Each pair is an event code and its second argument, matched by index to the toast it
        // must produce.
        int[][] events = {{100005, 0}, {100010, 0}, {100007, 0}};
        String[] toasts = {"您的账号在其他设备上登录!", "密码改变，请重新登录!", "您的账号已经被管理员删除,请及时联系管理员!"};
        for (int i = 0; i < events.length; i++) {
            // A fresh login each pass, because the previous event ended the session.
            InformationActivity main = loginAs("13800000001", "123456");
            QihuaJni.getInstance(null).HanderRecvMsg(events[i][0], events[i][1], 0, "", "", "");
            final String toast = toasts[i];
            idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // The login screen is started from the application context, so it is read from the
            // application's shadow.
            Intent back = shadowOf(QIhuaAPP.getInstance()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(back.getBooleanExtra("isLogOut", false));
            assertFalse(Save.isLogged(main));
        }
    }

    @Test
    public void goingToTheBackgroundAndBackIsReported() {
        Robolectric.buildService(MyService.class).create();
        ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.userName)).setText("13800000001");
        ((EditText) login.get().findViewById(R.id.userPw)).setText("123456");
        login.get().findViewById(R.id.btnlogin).performClick();
        // Login finishes off the main thread, so the started activity is polled for.
        idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        ActivityController<InformationActivity> main =
                Robolectric.buildActivity(InformationActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
        // The online report of the start (the app's; its service's too, when it finds the login done).
        idleUntil(() -> !QihuaServer.get().onlinePeriods.isEmpty());
        // Stopping both activities takes the app to the background.
        login.pause().stop();
        main.pause().stop();
        // The offline report closes the online period of the OPID the app was given, at its time, for
        // reason 4 (background).
        final String[][] found = new String[1][];
        idleUntil(() -> (found[0] = closedPeriod()) != null);
        String[] closed = found[0];
        // Both time fields of the closed period are filled.
        assertTrue(closed[2].startsWith("20"));
        assertTrue(closed[3].startsWith("20"));
        assertEquals("4", closed[4]);
        // Back in front: a new online period.
        final int periods = QihuaServer.get().onlinePeriods.size();
        main.start();
        idleUntil(() -> QihuaServer.get().onlinePeriods.size() > periods);
    }

    /**
     * Returns the last period whose end field, at index 3, is non-empty, or null if none is.
     * Holding the server's monitor keeps the scan from interleaving with other code that
     * synchronizes on the same object.
     */
    private static String[] closedPeriod() {
        String[] closed = null;
        synchronized (QihuaServer.get()) {
            for (String[] period : QihuaServer.get().onlinePeriods) {
                closed = period[3].length() > 0 ? period : closed;
            }
        }
        return closed;
    }
}
