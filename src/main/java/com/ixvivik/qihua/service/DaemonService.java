/*
 * Keeps the app's MyService running. On creation it clears and then schedules a repeating wake-up
 * alarm that starts MyService with a daemon keep-alive action every two minutes; on each start it
 * scans the running services and starts MyService directly if it is absent. It also returns
 * START_STICKY and asks for its own restart in onDestroy. startKeepAlives and stopKeepAlives build
 * identical PendingIntents so that cancel matches the alarm that was set, and isKeep stops one
 * instance from scheduling twice.
 */
package com.ixvivik.qihua.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixvivik.qihua.utils.MLog;

import java.util.List;

public class DaemonService extends Service {
    /**
     * 1000 ms × 60 × 2 = 120000 ms, used as both the delay before the first alarm and the repeat
     * interval.
     */
    private static final int MQTT_KEEP_ALIVE = 1000 * 60 * 2; // mqtt心跳频率
    private boolean isKeep = false;//判断心跳是否正在执行

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Cancelling first removes any alarm left with the same PendingIntent and resets isKeep,
        // so startKeepAlives always schedules afresh.
        stopKeepAlives();
        startKeepAlives();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, Service.START_STICKY, startId);
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The name is compared with each running service's full class name, so it must match
        // MyService's package and class exactly.
        boolean isServiceWork = isServiceWork(this, "com.ixvivik.qihua.service.MyService");
        if (!isServiceWork) {
            MLog.i("ddddd", "demo start service");
            intent = new Intent();
            intent.setClass(this, MyService.class);
            intent.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
            startService(intent);
        }
    }
    @Override
    public void onDestroy() {
        // Any exception from startService is logged and caught so that super.onDestroy still runs.
        try {
            // Requesting its own start while being destroyed lets the service come back after it
            // is stopped.
            startService(new Intent("com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE")
                    .setClass(this, DaemonService.class));
        } catch (Exception e) {
            MLog.i("ddddd", "daemon restart service failed: " + e);
        }
        super.onDestroy();
    }

    private void startKeepAlives() {
        if (!isKeep) {
            isKeep = true;
            Intent i = new Intent();
            i.setClass(this, MyService.class);
            i.setAction("com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE");
            // Same component, action and request code 0 as in stopKeepAlives, which makes the two
            // PendingIntents equal, so cancel can find this alarm.
            PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; the first alarm fires at now +
            // 120000 ms, then every 120000 ms.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + MQTT_KEEP_ALIVE,
                    MQTT_KEEP_ALIVE, pi);
        }
    }

    private void stopKeepAlives() {
        isKeep = false;
        Intent i = new Intent();
        i.setClass(this, MyService.class);
        i.setAction("com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE");
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }


    //检测服务是否在运行
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取经常运行的
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);// 后面的数字是寻找的个数
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            // 获取服务的名字
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
