/*
 * Shows a caller-ID overlay for incoming calls from numbers found in the local database, and
 * forwards call numbers to MyIntentService. onReceive inflates the shared static overlay view
 * once, rebinds the static widgets to it, and replaces the single static TeleListener registered
 * with TelephonyManager. For an outgoing-call broadcast it also sends the dialed number as type 1.
 * On ringing, TeleListener looks up the caller, fills the view, adds it to WindowManager and sends
 * types 2 and 3, and an idle or off-hook state removes it. The static isShowPhoneWindow flag is
 * shared by the close button, the listener and popPhone, so each added view is removed only once.
 */
package com.ixvivik.qihua.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;

public class PhoneStatReceiver extends BroadcastReceiver {

    /**
     * Refreshed from the application singleton on every onReceive; TeleListener is an inner class,
     * so it reads db from the receiver instance that created it.
     */
    private DBSevice db;
    private QihuaJni mQihuaJni;
    /**
     * Static so the overlay built by one broadcast can still be removed by a later broadcast's
     * listener or close button; it is inflated only while null.
     */
    public static View view;
    private InsertPhone insert = new InsertPhone();
    public static TextView phoneNum;
    public static TextView post;
    public static TextView posts;
    public static ImageView imgIcon;
    public static RelativeLayout re_close;
    /**
     * True from popPhone until the view is removed; it guards against adding the view twice or
     * removing a view that is not attached.
     */
    public static boolean isShowPhoneWindow = false;
    /**
     * Static so each broadcast can unregister the previous listener before registering its own,
     * keeping a single listener active.
     */
    private static TeleListener sListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Service.TELEPHONY_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.toast_loyout, null);
        }
        // 显示来电号码或姓名
        phoneNum = (TextView) view.findViewById(R.id.phone_num);
        post = (TextView) view.findViewById(R.id.post_textView);
        posts = (TextView) view.findViewById(R.id.posts_textView);
        imgIcon = (ImageView) view.findViewById(R.id.iconImage);
        re_close = (RelativeLayout) view.findViewById(R.id.re_close);
        // The listener is replaced on each broadcast and captures that broadcast's context for the
        // WindowManager lookup.
        re_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.i("aaa", "close1==");
                // WindowManager throws if asked to remove a view it does not hold, so removal
                // happens only while the flag says the overlay is shown.
                if (isShowPhoneWindow) {
                    MLog.i("aaa", "close2==");
                    isShowPhoneWindow = false;
                    WindowManager wm = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null && PhoneStatReceiver.view != null) {
                        wm.removeView(PhoneStatReceiver.view);
                    }
                }
            }
        });
        // 监听电话
        if (sListener != null) {
            manager.listen(sListener, PhoneStateListener.LISTEN_NONE);
        }
        // The boolean argument is ignored by the constructor.
        sListener = new TeleListener(context, false);
        manager.listen(sListener, PhoneStateListener.LISTEN_CALL_STATE);
        db = QIhuaAPP.getInstance().dbSevice();
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        // Any other action only re-registers the listener; only an outgoing call sends a number
        // right away, as load type 1.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            sendMsgByIntentService(context, number, 1);

        }
    }

    /**
     * Maps loadType 1 and 2 to the MyIntentService1 and MyIntentService2 actions and every other
     * value to MyIntentService3, each carrying the number under "data".
     */
    private void sendMsgByIntentService(Context context, String number, int loadType) {
        // On API 25 nothing is sent for any load type.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            return;
        }
        Intent intent = new Intent(context, MyIntentService.class);
        if (loadType == 1) {
            intent.setAction("com.ixvivik.qihua.service.MyIntentService1");
            intent.putExtra("data", number);
        } else if (loadType == 2) {
            intent.setAction("com.ixvivik.qihua.service.MyIntentService2");
            intent.putExtra("data", number);
        } else {
            intent.setAction("com.ixvivik.qihua.service.MyIntentService3");
            intent.putExtra("data", number);
        }
        // From API 26 the service must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);//8.0以上启动前台服务
        } else {
            context.startService(intent);
        }
    }

    public class TeleListener extends PhoneStateListener {
        private Context context;

        public TeleListener(Context context, boolean z) {
            super();
            this.context = context;
        }

        /**
         * 来电时显示弹窗，并发送服务到后台更新
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 无任何状态
                    if (isShowPhoneWindow) {
                        popPhoneRemove();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接起电话
                    if (isShowPhoneWindow) {
                        popPhoneRemove();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 来电
                    // A ringing event while the overlay is already up is ignored entirely,
                    // including the service messages.
                    if (!isShowPhoneWindow) {
                        // If no user matches, or SeeFlag is not 1, no overlay appears, but type 3
                        // is still sent below.
                        UserInfor user = db.getUserByMobel(incomingNumber);
                        if (user != null) {
                            if (user.SeeFlag == 1) {
                                insert.ContactNameByNumber(QIhuaAPP.getInstance(), incomingNumber, user);
                                phoneNum.setText(incomingNumber);
                                post.setText(user.Name + "  " + user.Position);
                                posts.setText(db.getUserDeptStrAll(user.UserID));
                                // The icon URL is the server prefix chosen for user_icon followed
                                // by user_icon itself, drawn as a circle with moren_icon shown
                                // until it loads.
                                Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                                        .placeholder(R.drawable.moren_icon)
                                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                                        .into(imgIcon);
                                popPhone(incomingNumber, view);
                                // When the overlay is shown, type 2 goes out first and then type
                                // 3.
                                sendMsgByIntentService(context, incomingNumber, 2);
                            }
                        }
                        sendMsgByIntentService(context, incomingNumber, 3);
                    }
                    break;
            }
        }

        /**
         * Sets the flag before adding, then picks the window type by API level and places a
         * full-width, content-height translucent window.
         */
        private void popPhone(String incomingNumber, View view) {
            isShowPhoneWindow = true;
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            // At 26 and above and at 25 raw type values are used; from 19 to 24 the type depends
            // on whether the overlay permission is granted; below 19 TYPE_PHONE is used.
            if (Build.VERSION.SDK_INT >= 26) {
                wmParams.type = 2038;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                wmParams.type = 2003;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String pkg = context.getPackageName();
                boolean hasAlertWindowPermission = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW", pkg);
                if (hasAlertWindowPermission) { // 有悬浮窗权限
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // The window takes no focus, lets touches outside it reach other windows, and shows
            // over the lock screen while turning the screen on.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            wmParams.x = 0;
            wmParams.y = -500;
            wmParams.format = PixelFormat.TRANSLUCENT;
            wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // A view that already has a parent is removed here instead of added again.
            if (view.getParent() == null) {
                try {
                    wm.addView(view, wmParams);
                } catch (WindowManager.BadTokenException e) {
                    // Clearing the flag lets a later ringing event try to add the overlay again.
                    isShowPhoneWindow = false;
                    MLog.i("aaa", "addView failed==" + e.getMessage());
                }
            } else {
                if (view.getParent() != null) {
                    // 先移除
                    wm.removeView(view);
                }
            }
        }

        /**
         * Callers check isShowPhoneWindow first, since removeView fails for a view that is not
         * attached.
         */
        public void popPhoneRemove() {
            isShowPhoneWindow = false;
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && view != null) {
                wm.removeView(view);
            }
        }
    }
}
