/*
 * Keeps the app's wake-lock policy: which unlock method is active, when the server-set wake mode
 * makes an unlock page appear, and the failure count shared by the unlock screens. Lock flags, the
 * wake mode ("wakeTime"), the previous lock type and the failure count ("wakeCount") all live in
 * GesturePref, while isNeedShowAuthPage is a static flag held in memory. registerSafeAuthPage
 * reads these to open GestureAuthActivity or PasswordAuthActivity. release and goToLogin end the
 * session once the count runs out.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import java.io.File;

public class SafeAuthUtil {

    /**
     * Requests an unlock page. registerSafeAuthPage consumes it by setting it back to false when
     * its delayed check runs, and authPageEnable reads it.
     */
    public static boolean isNeedShowAuthPage;// 是否需要手势锁密码登录

    public boolean isNeedShowAuthPage() {
        return isNeedShowAuthPage;
    }

    /**
     * Writes the static flag, so every instance and every static caller sees one shared value.
     */
    public void setIsNeedShowAuthPage(boolean isNeedShowAuthPage) {
        SafeAuthUtil.isNeedShowAuthPage = isNeedShowAuthPage;
    }

    public static final String ACTION_AUTH_PASSWORD_SUCCESS = "com.ixvivik.qihua.A";

    public static final int AUTH_TYPE_NONE = 0;
    public static final int AUTH_TYPE_GESTURE = 1;
    /**
     * Returned by getAuthType and saved under "lastAuthType". The gesture lock wins when both
     * flags are set.
     */
    public static final int AUTH_TYPE_PASSWORD = 2;

    public static final int SERVER_WAKE_MODE_NONE = 0;// 不管后台如何配置
    public static final int SERVER_WAKE_MODE_ALL = 1;// 必须开启手势锁/密码锁
    /**
     * Saved under "wakeTime" and compared with the mode that QihuaJni reports.
     */
    public static final int SERVER_WAKE_MODE_HALF = 2; // 可选择开启唤醒锁

    private static SafeAuthUtil instance;

    public static synchronized SafeAuthUtil getInstance() {
        if (instance == null) {
            synchronized (SafeAuthUtil.class) {
                if (instance == null) {
                    instance = new SafeAuthUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for the lock screens and the notification screens, so an unlock page never
     * opens over itself or over those.
     */
    private boolean isCanShowAuthPage(Context context) {
        boolean result = true;
        if (context instanceof ScreenNoticeActivity
                || context instanceof IntentSkipActivity
                || context instanceof GestureAuthActivity
                || context instanceof PasswordAuthActivity) {
            result = false;
        }
        return result;
    }

    /**
     * Runs only if the page may appear over this context, a page was requested, and a logged-in
     * user has a stored name and password. The check runs 200 ms later on the main looper and
     * clears the request first, so one request yields at most one page. In HALF mode a page
     * appears only with no connection; in ALL mode the gesture page wins; any other mode shows
     * nothing.
     */
    public synchronized void registerSafeAuthPage(final Context context) {
        if (!isCanShowAuthPage(context))
            return;

        if (!isNeedShowAuthPage) {
            return;
        }
        if (!checkLogin()) {
            return;
        }

        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isNeedShowAuthPage = false;
                // 2 半自由模式，断网才开锁
                if (getWakeTime() == SERVER_WAKE_MODE_HALF) {
                    if (!ConUtil.isConn(context)) {
                        if (isHasGestureLock()) {
                            showGestureLockPage(context);
                        } else {
                            showPasswordLockPage(context);
                        }
                    }
                    // 1 全自由模式，直接开锁
                } else if (getWakeTime() == SERVER_WAKE_MODE_ALL) {
                    if (isHasGestureLock()) {
                        showGestureLockPage(context);
                    } else if ( isHasPasswordLock()) {
                        showPasswordLockPage(context);
                    }
                }
            }
        }, 200);
    }

    /**
     * Needs the logged-in flag plus a non-empty stored name and password. release blanks the
     * password, so after it this returns false.
     */
    private boolean checkLogin() {
        String userName = Save.getUserInforName(QIhuaAPP.getInstance());
        String pwd = Save.getUserInforPw(QIhuaAPP.getInstance());
        return Save.isLogged(QIhuaAPP.getInstance()) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd);
    }

    private static  boolean isHasGestureLock(){
        return GesturePref.getBoolean("isHasGestureLock",false);
    }

    private static boolean isHasPasswordLock(){
        return GesturePref.getBoolean("isHasPasswordLock",false);
    }

    /**
     * The two lock flags stay exclusive: setting one clears the other, and setPasswordLock also
     * deletes the stored gesture.
     */
    public static void setGestureLock(){
        GesturePref.putBoolean("isHasPasswordLock",false);
        GesturePref.putBoolean("isHasGestureLock",true);
    }

    public static void setPasswordLock(){
        GesturePref.putBoolean("isHasGestureLock",false);
        GesturePref.clearGesture(QIhuaAPP.getInstance());
        GesturePref.putBoolean("isHasPasswordLock",true);
    }

    private void showGestureLockPage(Context context) {
        context.startActivity(new Intent(context, GestureAuthActivity.class));
    }

    private void showPasswordLockPage(Context context) {
        Intent intent = new Intent(context,PasswordAuthActivity.class);
        intent.putExtra("type","auth_password");
        context.startActivity(intent);
    }

    public static int getAuthType(){
        if(isHasGestureLock()){
            return AUTH_TYPE_GESTURE;
        }else if(isHasPasswordLock()){
            return AUTH_TYPE_PASSWORD;
        }else{
            return AUTH_TYPE_NONE;
        }
    }

    /**
     * Saves the current lock type before setPasswordLock wipes the gesture, so
     * showResetGestureDialog can later prompt for a new one. Only ALL and HALF rewrite "wakeTime";
     * NONE leaves it unchanged.
     */
    public static void resetAuthMode() {
        GesturePref.putInt("lastAuthType",getAuthType());// 记录当前锁的状态
        int serverWakeMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();// 服务端控制
        SafeAuthUtil.setPasswordLock();// 唤醒方式重置为登录密码
        switch (serverWakeMode) {
            case SafeAuthUtil.SERVER_WAKE_MODE_ALL:// 必须则登录密码
                GesturePref.putInt("wakeTime", SafeAuthUtil.SERVER_WAKE_MODE_ALL);
                break;
            case SafeAuthUtil.SERVER_WAKE_MODE_HALF:// 默认登录密码，可修改
                GesturePref.putInt("wakeTime", SafeAuthUtil.SERVER_WAKE_MODE_HALF);
                break;
        }
    }

    private static boolean isLastAuthTypeGesture(){
        return GesturePref.getInt("lastAuthType",0) == AUTH_TYPE_GESTURE;
    }

    private static void resetLastAuthType(){
        GesturePref.putInt("lastAuthType",AUTH_TYPE_NONE);
    }

    /**
     * Turns every lock off. With "wakeTime" at NONE, registerSafeAuthPage shows no page.
     */
    public static void closeAuth(){
        GesturePref.clearGesture(QIhuaAPP.getInstance());
        GesturePref.putBoolean("isHasPasswordLock",false);
        GesturePref.putBoolean("isHasGestureLock",false);
        GesturePref.putInt("wakeTime", SafeAuthUtil.SERVER_WAKE_MODE_NONE);
    }

    /**
     * Asks QihuaJni for the server mode on each call instead of reading the saved "wakeTime".
     */
    public boolean isSetServerWakeMode(){
        int serverWakeMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        return serverWakeMode != SERVER_WAKE_MODE_NONE;
    }

    public boolean isCanChangeWakeTime(){
        int serverWakeMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        return serverWakeMode != SERVER_WAKE_MODE_ALL;
    }

    /**
     * ALL always forces "wakeTime" to ALL but switches on the password lock only if no lock
     * exists. HALF changes nothing unless no lock is set.
     */
    public static void initServerWakeMode(){
        int serverWakeMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();// 服务端控制
        switch (serverWakeMode) {
            case SafeAuthUtil.SERVER_WAKE_MODE_ALL:// 服务端必须为登录密码
                GesturePref.putInt("wakeTime", SafeAuthUtil.SERVER_WAKE_MODE_ALL);
                if(SafeAuthUtil.getAuthType() == SafeAuthUtil.AUTH_TYPE_NONE)
                    SafeAuthUtil.setPasswordLock();
                break;
            case SafeAuthUtil.SERVER_WAKE_MODE_HALF:// 服务端默认为登录密码，可修改
                if(SafeAuthUtil.getAuthType() == SafeAuthUtil.AUTH_TYPE_NONE) {
                    GesturePref.putInt("wakeTime", SafeAuthUtil.SERVER_WAKE_MODE_HALF);
                    SafeAuthUtil.setPasswordLock();
                }
                break;
        }
    }

    /**
     * With nothing saved this returns 1, SERVER_WAKE_MODE_ALL, so an unset mode acts as the strict
     * one.
     */
    public int getWakeTime(){
        return GesturePref.getInt("wakeTime",1);
    }

    public void setWakeTime(int wakeTime){
        GesturePref.putInt("wakeTime",wakeTime);
    }

    /**
     * Only an in-memory copy. The count that matters is persisted under "wakeCount", and
     * addAuthCount re-reads it before incrementing, so it survives restarts.
     */
    private static int auth_count;
    public static final int MAX_AUTH_COUNT = 5;

    public static void resetAuthCount(){
        auth_count = 0;
        GesturePref.putInt("wakeCount",auth_count);
    }

    public static void addAuthCount(){
        auth_count = GesturePref.getInt("wakeCount", 0);
        auth_count++;
        GesturePref.putInt("wakeCount",auth_count);
    }

    /**
     * Attempts left are MAX_AUTH_COUNT minus stored failures, e.g. 5 - 3 = 2 after three misses.
     * Callers treat 0 or less as exhausted.
     */
    public static int getLastAuthCount(){
        int last_count = GesturePref.getInt("wakeCount", 0);
        return MAX_AUTH_COUNT - last_count;
    }

    /**
     * Resets the counter, switches to the password lock, restores default settings, marks the user
     * logged out and blanks the stored password.
     */
    public static void release(){
        resetAuthCount();// 重置计数器
        resetAuthMode();// 重置解锁模式
        QIhuaAPP.getInstance().restoreDefaultSettings();
        Save.setLoginState(QIhuaAPP.getInstance(),false);
    Save.putUserInforPw(QIhuaAPP.getInstance(),"");
    }

    /**
     * Stops MyService, then opens MainActivity with "isLogOut". FLAG_ACTIVITY_NEW_TASK is needed
     * because the application context, not an activity, starts it.
     */
    public static void goToLogin(){
        Intent sintent = new Intent(QIhuaAPP.getInstance(), MyService.class);
        sintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QIhuaAPP.getInstance().stopService(sintent);
        Intent i = new Intent(QIhuaAPP.getInstance(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("isLogOut",true);
        QIhuaAPP.getInstance().startActivity(i);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
    }

    /**
     * Shows the dialog only if resetAuthMode recorded a gesture lock. "lastAuthType" is reset
     * either way, so the dialog appears once per reset.
     */
    public void showResetGestureDialog(final Context context){
        if(isLastAuthTypeGesture()) {
            new UIAlertView().show("提示", "您的手势密码已关闭，请重新设置手势密码", "跳过", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean ret) {
                    if (ret) {
                        Intent intent = new Intent(context, GestureSetupActivity.class);
                        context.startActivity(intent);
                    }
                }
            }, context);
        }
        resetLastAuthType();
    }

    /**
     * Deletes the base directory, the external cache and the stored user login information.
     */
    public static void clearDeviceData() {
        FileHelper.deleteFileDirectory(new File(Constent.BasePath));
        ConUtil.cleanExternalCache(QIhuaAPP.getInstance());
        Save.deleteUserInfor(QIhuaAPP.getInstance());//用户登录信息
    }

    /**
     * True only when ScreenManager tracks neither unlock activity and either no page is pending or
     * no lock is configured.
     */
    public static boolean authPageEnable(){
        Activity passwordAuthActivity = ScreenManager.getScreenManager().getActivity(
                PasswordAuthActivity.class);
        Activity gestureAuthActivity = ScreenManager.getScreenManager().getActivity(
                GestureAuthActivity.class);
        boolean result = false;
        if(passwordAuthActivity != null || gestureAuthActivity != null){
            result = true;
        }

        if((!SafeAuthUtil.isNeedShowAuthPage || SafeAuthUtil.getAuthType() == SafeAuthUtil.AUTH_TYPE_NONE) && !result){
            return true;
        }else{
            return false;
        }
    }
}
