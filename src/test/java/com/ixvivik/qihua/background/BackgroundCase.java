package com.ixvivik.qihua.background;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.QihuaTestCase;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.nativestub.NativeDb;
import com.ixvivik.qihua.settings.SettingsTestCase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The background area's steps: the system's part (services, screen, taps on notifications) and the server. */
public abstract class BackgroundCase extends QihuaTestCase {

    private final Map<String, Service> running = new HashMap<String, Service>();
    private int startId;
    /** The screens that the app asked for, oldest first, not yet passed over. */
    private final List<Intent> asked = new ArrayList<Intent>();

    /**
     * Logs in as 张伟 through the login screen, with the keep-alive service that the login screen
     * starts running before the main screen opens (so it hears the main screen's version check).
     */
    protected InformationActivity login() {
        MainActivity form = SettingsTestCase.loginWith("13800000001", "123456");
        runStartedServices();
        InformationActivity main = SettingsTestCase.await(form, InformationActivity.class);
        settle();
        runStartedServices();
        return main;
    }

    /** The system's part: each service that the app started gets its start, created first if it is not running. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
            settle();
        }
    }

    /** The screen turns off (or on): the system says so to the power manager and to the app. */
    protected static void screen(boolean on) {
        shadowOf((PowerManager) QIhuaAPP.getInstance().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        QIhuaAPP.getInstance().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        settle();
    }

    /** The status-bar notification with that title, once it is there. */
    protected static Notification notification(final String title) {
        final Notification[] found = new Notification[1];
        idleUntil(() -> {
            for (Notification n : notifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) QIhuaAPP.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return new ArrayList<Notification>(shadowOf(nm).getAllNotifications());
    }

    protected static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The user taps the notification: its screen (the router) starts. */
    protected Activity tap(Notification notification) {
        try {
            // With a (blank) fill-in, Robolectric starts a copy of the intent, as the system does:
            // the app's later notifications share this PendingIntent and rewrite its extras.
            notification.contentIntent.send(QIhuaAPP.getInstance(), 0, new Intent());
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Intent intent = started(com.ixvivik.qihua.notification.IntentSkipActivity.class);
        Activity skip = Robolectric.buildActivity(com.ixvivik.qihua.notification.IntentSkipActivity.class, intent).setup().get();
        settle();
        return skip;
    }

    /**
     * The first screen of that class that the app asked for and no step has started yet (the
     * screens asked for before it are passed over).
     */
    protected Intent started(final Class<? extends Activity> screen) {
        return started(screen.getSimpleName(), new Match() {
            @Override
            public boolean matches(Intent intent) {
                return intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName());
            }
        });
    }

    /** Waits until the app has asked for a screen that matches, and passes over the ones asked for before it. */
    protected Intent started(String what, final Match match) {
        final Intent[] found = new Intent[1];
        try {
            idleUntil(() -> (found[0] = take(match)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(what + " was not started");
        }
        return found[0];
    }

    /** The screens that match and that the app asked for by now: none is taken. */
    protected int countStarted(final Class<? extends Activity> screen) {
        settle();
        take(new Match() {
            @Override
            public boolean matches(Intent intent) {
                return false;
            }
        });
        int count = 0;
        for (Intent intent : asked) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    private Intent take(Match match) {
        List<Intent> latestFirst = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            latestFirst.add(0, intent);
        }
        asked.addAll(latestFirst);
        for (int i = 0; i < asked.size(); i++) {
            if (match.matches(asked.get(i))) {
                intent = asked.get(i);
                asked.subList(0, i + 1).clear();
                return intent;
            }
        }
        return null;
    }

    protected interface Match {
        boolean matches(Intent intent);
    }

    /** Starts the next screen of that class that the app asked for. */
    protected <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, started(screen)).setup().get();
        settle();
        return activity;
    }

    /**
     * The system's part for a broadcast to the receivers that the manifest declares for it: each
     * gets a new instance for the broadcast (Robolectric keeps one from the app's start).
     */
    protected static void deliver(Intent intent) {
        Context app = QIhuaAPP.getInstance();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            throw new AssertionError("no receiver declared for " + intent.getAction());
        }
        for (ResolveInfo receiver : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static List<String[]> rows(String sql, String... args) {
        return NativeDb.get().read(sql, args);
    }
}
