/*
 * Receives app-update requests and opens the update dialog when the user is on a screen that
 * allows it. On Android O and later it first registers notification channel "1" and enters the
 * foreground with an empty notification. onStart reacts only to the app-update action, inspects
 * the top activity tracked by ScreenManager, and copies the description, must-update flag and
 * download URL extras into a new intent for MyDialogActivity. The APK_UPDATE_* constants are the
 * extra keys shared by the incoming and outgoing intents.
 */
package com.ixvivik.qihua.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.SettingActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.ScreenManager;

public class MDownloadService extends Service {
    public static final String APK_UPDATE_URL = "apk_update_url";
    public static final String APK_UPDATE_VERSION = "apk_update_version";
    public static final String APK_UPDATE_DESC = "apk_update_desc";
    public static final String APK_UPDATE_MUST_FLAG = "apk_update_must_flaf";


    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, and the channel must exist before the
        // foreground notification is built with its ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("1", "云信通", importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), "1").build();
            startForeground( 1, notification );
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A restarted service can receive a null intent, which is ignored here.
        if (intent == null) return;
        String action = intent.getAction();

        if ( "com.ixvivik.qihua.action.ACTION_APP_UPDATE".equals(action) ) {
            //==判断 当前页面是否已有升级弹窗已经存在，已存在就不再重新打开@==@
            Activity top = ScreenManager.getScreenManager().currentActivity();
            // If the update dialog is already on top, no second one is opened.
            if(top!=null&&top.getClass()==MyDialogActivity.class){
                return;
            }
            // The dialog opens only when the top activity is SettingActivity or
            // InformationActivity; any other screen, or no tracked activity, drops the request.
            if (top != null && (top.getClass() ==  SettingActivity.class
                    ||(top.getClass()==InformationActivity.class&&top.getClass()!= MyDialogActivity.class))) {//设置界面 intent 去升级
                    showUpdateActivity(intent);
            }
        }
    }

    private void showUpdateActivity(Intent srcIntent) {
        MLog.i("sj","==打开apk版本升级弹窗==");
        Intent intent = new Intent(MDownloadService.this, MyDialogActivity.class);

        // Only the description, flag and URL are copied; each is read as a String, so the sender
        // must put them as strings.
        intent.putExtra(APK_UPDATE_DESC, srcIntent.getStringExtra(APK_UPDATE_DESC));
        intent.putExtra(APK_UPDATE_MUST_FLAG, srcIntent.getStringExtra(APK_UPDATE_MUST_FLAG));
        intent.putExtra(APK_UPDATE_URL, srcIntent.getStringExtra(APK_UPDATE_URL));
        // NEW_TASK is required because the activity is started from a Service context rather than
        // an Activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
