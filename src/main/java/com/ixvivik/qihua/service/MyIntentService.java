/*
 * Handles three intent actions on IntentService's worker thread, each keyed by the phone number in
 * the "data" extra. Action 1 reads the call's status from the call log through ClassUtils and
 * stores it on the matching Call row; action 2 fills in a contact name through InsertPhone when
 * the saved no-read-contact setting is on; action 3 sends a known user's account and name with the
 * number to the native WriteCall and updates the incoming-call state when it returns 0. The user
 * lookup runs once per intent and is shared by actions 2 and 3.
 */
package com.ixvivik.qihua.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ClassUtils;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

public class MyIntentService extends IntentService {
    private DBSevice dbSevice;
    /**
     * One InsertPhone is created per service instance and reused for every intent it handles.
     */
    private InsertPhone insert = new InsertPhone();

    public MyIntentService() {
        // The string names the worker thread that runs onHandleIntent.
        super("com.ixvivik.qihua.service.MyIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and later a channel and a foreground notification are set up before any intent
        // is handled.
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
    protected void onHandleIntent(@Nullable Intent intent) {
        Context ctx = QIhuaAPP.getInstance();
        // The database service is fetched on every intent rather than once in onCreate.
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        String number = intent.getStringExtra("data");
        UserInfor userInfor = dbSevice.getUserByMobel(number);
         // The checks are separate ifs, but one action string can match at most one of them, so
         // each intent runs a single branch.
         if ("com.ixvivik.qihua.service.MyIntentService1".equals(intent.getAction())) {
             MLog.i("aaa", "MyIntentService1==");
            Call getCall = ClassUtils.getCallHistoryList(ctx, ctx.getContentResolver(),
                    number);
            Call call =  dbSevice.GetCallByCallNumber(number);
            // No stored Call row for the number means nothing is updated; otherwise the row is
            // found by number and updated by its ID with the status read from the call log.
            if (call != null) {
                dbSevice.updateCallState(call.ID,-1,getCall.status);
            }
        }
        if ("com.ixvivik.qihua.service.MyIntentService2".equals(intent.getAction())) {
            MLog.i("aaa", "MyIntentService2==");
            if (Save.GetNoReadContactState(QIhuaAPP.getInstance())) {
                MLog.i("aaa", "MyIntentService2=msg=" + number);
                insert.ContactNameByNumber(QIhuaAPP.getInstance(), number, userInfor);
            }
        }

        if ("com.ixvivik.qihua.service.MyIntentService3".equals(intent.getAction())) {
            MLog.i("aaa", "MyIntentService3==");
            // Numbers that map to no user, or to a user without an account, skip the native call.
            if (userInfor != null && !TextUtils.isEmpty(userInfor.Account)) {
                String userAcc = userInfor.Account;
                String userName = userInfor.Name;
                // Only numbers shorter than 12 characters go to WriteCall: an 11-character number
                // passes, a 12-character one does not.
                if(number.length() < 12) {
                    int callType = QIhuaAPP.getInstance().getQIhuaJni().WriteCall(userAcc, userName, number);
                    if (callType == 0) {
                        dbSevice.updateIncomingCallState(number);
                    }
                }
            }
        }
    }
}
