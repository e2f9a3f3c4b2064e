package com.ixvivik.qihua;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.nativestub.FileServer;
import com.ixvivik.qihua.nativestub.QihuaServer;

import com.pocketdigi.utils.FLameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts as a new process of the app would, with a fresh server
 * stand-in, and helpers wait for the work that the app does on its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QihuaTestCase {

    /** Process-wide singletons of the app; a new process starts without them. */
    private static final String[] SINGLETONS = {
            "com.ixvivik.qihua.fragmentTab.InformationInitUtil",
            "com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil",
            "com.ixvivik.qihua.contacts.PersonalContactUtil",
            "com.ixvivik.qihua.soft.Voice.util.ContactsUtils",
            "com.ixvivik.qihua.db.UserDbManager",
            "com.ixvivik.qihua.db.ScheduleDbManager",
            "com.ixvivik.qihua.utils.LoginUtil",
            "com.ixvivik.qihua.utils.ScreenManager",
            "com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager",
            "com.ixvivik.qihua.notification.screenpopup.popups.ScheduleRemindPopup",
            "com.ixvivik.qihua.notification.screenpopup.popups.TelNoticePopup",
            "com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup",
            "com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup",
            "com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup",
    };

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
    };

    @Before
    public void newProcess() throws Exception {
        QihuaServer.reset();
        setStatic(QihuaJni.class, "qihuaJni", new QihuaJni());
        setStatic(QihuaJni.class, "m_bInitJni", false);
        setStatic(QihuaJni.class, "isStartService", false);
        afterAMoment();
        // FileProvider keeps the storage roots it first saw; each test's storage card is a new one.
        setStatic(FileProvider.class, "sCache", new HashMap<Object, Object>());
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The device's part: its media player plays a file for as long as the MP3 clip in it lasts.
        ShadowMediaPlayer.setMediaInfoProvider(QihuaTestCase::clipInfo);
        // The user's part: the permissions that the app asks for at its start are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The host's part: the app's own task is the one in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), StartPageActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Glide's view tag is set once per process by QIhuaAPP.onCreate; the next test's app is a new process.
     * The server session ends too, and with it the server's HTTP side, whose ports the next test
     * needs (it may run in another Robolectric sandbox, with its own copy of the stand-in).
     */
    @After
    public void endProcess() throws Exception {
        QihuaServer.reset();
        setStatic(com.bumptech.glide.request.target.ViewTarget.class, "tagId", null);
        setStatic(com.bumptech.glide.request.target.ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, and lets the app's worker threads run, until the condition holds (30 s at most, for a slow machine). */
    public static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached within 30 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's worker threads and the main looper settle for a moment. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the login screen, as a user does, and returns the main screen that opens. */
    public static InformationActivity loginAs(String name, String password) {
        final MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.userPw)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        final Intent[] next = new Intent[1];
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        InformationActivity main = Robolectric.buildActivity(InformationActivity.class, next[0]).setup().get();
        settle();
        return main;
    }

    /** Opens a tab of the main screen and returns its page. */
    public static <T extends Fragment> T openTab(InformationActivity main, int tabId, Class<T> page) {
        main.findViewById(tabId).performClick();
        settle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** Starts the screen that the activity asked for, as the system does. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * A tap as the user makes it, a second or more after the last one: many screens drop quicker
     * taps (FastClickUtil), and a test would otherwise tap faster than anybody.
     */
    public static void tap(View view) {
        afterAMoment();
        view.performClick();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** The moment between two of the user's taps (FastClickUtil's last accepted tap lies behind). */
    public static void afterAMoment() {
        try {
            setStatic(FastClickUtil.class, "lastClickTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ShadowMediaPlayer.MediaInfo clipInfo(DataSource source) {
        try {
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            int millis = FileServer.millis(Files.readAllBytes(new File(Uri.parse((String) path.get(source)).getPath()).toPath()));
            return millis > 0 ? new ShadowMediaPlayer.MediaInfo(millis, 0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A silent voice clip of the given seconds, as the app's recorder encodes one (MP3, 8 kHz mono). */
    public static byte[] voiceClip(int seconds) throws IOException {
        File raw = File.createTempFile("voice", ".raw");
        File mp3 = new File(raw.getPath() + ".mp3");
        Files.write(raw.toPath(), new byte[seconds * 8000 * 2]);
        new FLameUtils(1, 8000, 96).raw2mp3(raw.getPath(), mp3.getPath());
        byte[] clip = Files.readAllBytes(mp3.toPath());
        raw.delete();
        mp3.delete();
        return clip;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
