/*
 * Application class that sets up process-wide services the rest of the app reaches through static
 * accessors: the native QihuaJni bridge, image loading, crash logging, a lazily built DBSevice and
 * a two-process daemon configuration. onCreate stores the instance in a static field early, so
 * getSeverUrl, getUserID, getUserAccount and the other static helpers only work after it has run.
 * The logout paths (showSystemDialog, showExitDialog, exitApp) release the native connection and
 * mark the user logged out before reshaping the activity stack. restoreDefaultSettings and
 * initData drop cached user, company and database state. A lifecycle callback counts started
 * activities and reports foreground and background transitions through SendOnlineStatis.
 */
package com.ixvivik.qihua;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bumptech.glide.request.target.ViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.service.Receiver1;
import com.ixvivik.qihua.service.Receiver2;
import com.ixvivik.qihua.service.Service2;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MyCrashHandler;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.yxt.daemon.BaseApplication;
import com.yxt.daemon.DaemonConfigurations;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QIhuaAPP extends BaseApplication {
    /**
     * Created during construction, which Android performs on the main thread, so runnables posted
     * here from exitApp's worker thread run on the UI thread.
     */
    public Handler mhHandler = new Handler();
    public static String ImageUrl = "";// 文件下载前缀
    public static String picTempPath = "";// 图片，文件暂存路径

    /**
     * Shared display options that show the app icon while loading, on failure and for empty URIs;
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and images are cached both in
     * memory and on disk.
     */
    public static DisplayImageOptions iconOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).
            showImageOnLoading(R.drawable.qihua_app_icon).showImageOnFail(R.drawable.qihua_app_icon).showImageForEmptyUri(R.drawable.qihua_app_icon).bitmapConfig(
            Bitmap.Config.RGB_565).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();

    /**
     * Created lazily by dbSevice() and dropped by initData, so the next access opens the database
     * under whatever name Save.getDBName returns at that time.
     */
    private DBSevice dbSevice;
    /**
     * Cached user record; cleared by dbInitSevice and by initData.
     */
    private static UserInfor userInfor;

    // 全局Context
    private static QIhuaAPP QihuaContxt;
    /**
     * Cached file-server base URL; getSeverUrl treats any value shorter than 10 characters as
     * unset.
     */
    public static String serverUrl = "";
    /**
     * Activities registered by name for later bulk finishing; a second registration under the same
     * name replaces the first.
     */
    private static Map<String, Activity> destoryMap = new HashMap<>();
    /**
     * Message notices keyed by string; emptied by initData when user state is reset.
     */
    public HashMap<String, MessageNotice> mesMap = new HashMap<>();
    public static boolean hasGetCollection;

    protected void study6() {
    }

    /**
     * Listener handed to the daemon configuration; all its callbacks are empty, so daemon start
     * and death events cause no action here.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }

        @Override
        public void onWatchDaemonDaed() {
        }
    }


    /**
     * Describes the two processes the daemon framework works with: the main process paired with
     * MyService and Receiver1, and a ':daemonprocess' process paired with Service2 and Receiver2,
     * each component given by its fully qualified class name.
     */
    @Override
    protected DaemonConfigurations getDaemonConfigurations() {

        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.ixvivik.qihua",
                MyService.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.ixvivik.qihua:daemonprocess",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);

    }


    public QIhuaAPP() {
        super(false);

    }


    /**
     * MultiDex.install runs as soon as the base context is attached, before onCreate, so classes
     * outside the primary dex file can be loaded by the code that follows.
     */
    @Override
    public void attachBaseContextByDaemon(Context base) {
        super.attachBaseContextByDaemon(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {


        Constent.init(this);

        QihuaJni.getInstance(this);
        // Must be set before anything calls getInstance or the static helpers, which all
        // dereference this field and would throw NullPointerException without it.
        QihuaContxt = this;
        MobclickAgent.updateOnlineConfig(this); // 初始化友盟统计参数
        // Glide requires its view tag id to be set before any Glide target is created, so this
        // runs early, before super.onCreate.
        ViewTarget.setTagId(R.id.glide_tag);
        super.onCreate();

        initImageLoader(getApplicationContext()); // 初始化图片加载框架
        MyCrashHandler crashHandler = MyCrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Installing the handler as the default sends uncaught exceptions from any thread without
        // its own handler to MyCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler); // 崩溃记录
        // Enables the receiver component by name at runtime; DONT_KILL_APP keeps the running
        // process alive while the component state changes.
        ComponentName componentName = new ComponentName(QIhuaAPP.getInstance(), "com.ixvivik.qihua.service.PhoneStatReceiver");
        // 将自定义模块设置为enabled
        getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // The callbacks field is initialised during construction, so it is non-null by the time it
        // is registered here.
        registerActivityLifecycleCallbacks(callbacks);


    }


    public static String getSeverUrl(String key) {

        // The native layer is asked for a host only while the cache is unset; the host is saved
        // only when the resulting URL reaches 10 characters.
        if (serverUrl == null || serverUrl.length() < 10) {
            String fileServer = QihuaContxt.getQIhuaJni().GetFileServer("" + key);
            QIhuaAPP.serverUrl = "http://" + fileServer;
            if (QIhuaAPP.serverUrl.length() >= 10)
                Save.setImageUrlPre(QihuaContxt, fileServer);
        }

        if (QIhuaAPP.serverUrl == null || QIhuaAPP.serverUrl.length() < 10) {
            QIhuaAPP.serverUrl = "http://" + Save.getImageUrlPre(QihuaContxt);
        }

        return QIhuaAPP.serverUrl;
    }

    /**
     * 初始化图片框架
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Returns the QihuaJni singleton bound to the application instance.
     */
    public QihuaJni getQIhuaJni() {
        return QihuaJni.getInstance(getInstance());
    }

    /**
     * 获取用户信息
     */
    public static UserInfor getUserInfor(Context context) {

        // Looks up the user record under the account resolved by getUserAccount; dbSevice()
        // creates the database on first use.
        QIhuaAPP app = QIhuaAPP.getInstance();
        return app.dbSevice().getUserInfor(QIhuaAPP.getUserAccount(context));
    }

    /**
     * Uses the native user id when loginStateFinsh equals 1, otherwise the uid saved in
     * preferences.
     */
    public static int getUserID() {
        QihuaJni jniInstance = QIhuaAPP.getContxtQihuajin(QihuaContxt);

        int UserID = jniInstance.loginStateFinsh == 1 ? jniInstance.GetUserID() : Save.getUserInforUid(jniInstance.context);
        return UserID;
    }

    /**
     * Same source choice as getUserID. If that account is null or empty, the saved login name is
     * looked up as a mobile number in the database and that record's Account is used; if nothing
     * matches, the empty value is returned.
     */
    public static String getUserAccount(Context context) {
        QihuaJni jniInstance = QIhuaAPP.getContxtQihuajin(QihuaContxt);

        String userAccount = jniInstance.loginStateFinsh == 1 ? jniInstance.GetUserAccount() : Save.getUserInforAccount(context);
        // 账号为空时按保存的登录名从数据库查找
        if (TextUtils.isEmpty(userAccount)) {
            String name = Save.getUserInforName(QIhuaAPP.getInstance());
            UserInfor userInfor = QIhuaAPP.getInstance().dbSevice().getUserInforByMobile(name);
            if (userInfor != null) {
                userAccount = userInfor.Account;
            }
        }
        return userAccount;
    }

    /**
     * 获取全局Application引用
     *
     * @param context 上下文
     * @return QIhuaAPP对象
     */
    public static QIhuaAPP getuApp(Context context) {
        // The cast assumes the application context is this class; any other Application type would
        // throw ClassCastException.
        return (QIhuaAPP) context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create only one DBSevice; the database name is read
     * from preferences at creation time.
     */
    public synchronized DBSevice dbSevice() {
        if (dbSevice == null) {
            dbSevice = new DBSevice(getApplicationContext(), Save.getDBName(getApplicationContext()),
                    QihuaJni.getInstance(QIhuaAPP.this));
        }
        return dbSevice;
    }

    /**
     * Always builds a new DBSevice and clears the cached user, so later calls see the database
     * named by current preferences.
     */
    public DBSevice dbInitSevice() {
        if (dbSevice == null) {
            userInfor = null;
            dbSevice = new DBSevice(getApplicationContext(), Save.getDBName(getApplicationContext()),
                    QihuaJni.getInstance(QIhuaAPP.this));
        } else {
            userInfor = null;
            dbSevice = new DBSevice(getApplicationContext(), Save.getDBName(getApplicationContext()),
                    QihuaJni.getInstance(QIhuaAPP.this));
        }
        return dbSevice;
    }

    /**
     * Goes through the static application instance rather than the given context.
     */
    public static QihuaJni getContxtQihuajin(Context ontxt) {
        return QihuaContxt.getQIhuaJni();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();// 低内存的时候执行
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * 系统消息: 账号被删除
     */
    public void showSystemDialog() {
        // Stops the background service before releasing the native connection, then opens the
        // login screen with isLogOut set and clears all other tracked activities.
        Intent servic = new Intent(getApplicationContext(), MyService.class);
        servic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().stopService(servic);

        QihuaJni.getInstance(QIhuaAPP.this).releaseJniConnect();
        Save.setLoginState(getApplicationContext(), false);
        ConUtil.showLongToast(this, "您的账号已经被管理员删除,请及时联系管理员!");
        Intent intent = new Intent(QIhuaAPP.this, MainActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isLogOut", true);

        startActivity(intent);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
    }

    /**
     * Runs the teardown off the main thread and posts the UI work back to it. reason selects the
     * toast: 1 for a login on another device, 0 for a changed password, 3 for expired service; any
     * other value shows no toast but still returns to the login screen.
     */
    public void showExitDialog(final int reason) {
        Intent servic = new Intent(getApplicationContext(), MyService.class);
        servic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().stopService(servic);
        // The loading dialog appears only when the top activity is a BaseActivity; otherwise
        // teardown proceeds without one.
        Activity activity = ScreenManager.getScreenManager().currentActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showLoadingDialogWithListener("", true);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // restoreDefaultSettings releases the native connection and clears cached
                    // data; running it here keeps the native release off the UI thread.
                    QIhuaAPP.getInstance().restoreDefaultSettings();
                    // A main-looper handler is created here because this worker thread has no
                    // looper of its own.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Save.setLoginState(getApplicationContext(), false);
                            if (reason == 1) {
                                ConUtil.showLongToast(getApplicationContext(), "您的账号在其他设备上登录!");
                            } else if (reason == 0) {
                                ConUtil.showLongToast(getApplicationContext(), "密码改变，请重新登录!");
                            } else if (reason == 3) {
                                ConUtil.showLongToast(getApplicationContext(), "服务到期，请联系管理员!");
                            }
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("isLogOut", true);

                            startActivity(intent);
                            ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 在其他设备上登录
     *
     * @param msg
     */
    public void showKickOutDialog(String msg, String code) {
        // Reopens the login screen after releasing the connection but keeps device authorisation
        // data.
        exitApp(msg, true, false);
    }

    /**
     * 设备授权变更
     *
     * @param authResult
     */
    public void showDeviceAuthExitDialog(int authResult) {
        // Cases 0 and 2 also clear device authorisation data; case 1 keeps it. Case 3 and any
        // other value leave the message empty, and exitApp still runs with it.
        boolean needClear = false;
        String msg = "";
        switch (authResult) {
            case 3:
                break;
            case 0:
                msg = "该账号禁止在此设备上登录";
                needClear = true;
                break;
            case 1:
                msg = "该账号禁止在此设备上登录";
                break;
            case 2:
                msg = "该账号禁止在此设备上登录";
                needClear = true;
                break;
        }
        exitApp(msg, true, needClear);
    }


    /**
     * @param msg         提示信息
     * @param resetData   是否跳转到登录界面
     * @param isDisactive 是否清除设备授权数据
     */
    private void exitApp(String msg, final boolean resetData, final boolean isDisactive) {
        // The toast appears first, then login state and the saved password are cleared
        // synchronously, while the native release runs on a worker thread.
        ConUtil.showLongToast(getApplicationContext(), msg);

        // Captured before the worker starts; navigation happens only if it is a BaseActivity, so
        // with any other top activity the stack is left as it is.
        final Activity activity = ScreenManager.getScreenManager().currentActivity();
        Save.setLoginState(getApplicationContext(), false);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialogWithListener("", true);
        }
        Save.putUserInforPw(this, "");   //退出时清空密码
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stack change is posted back through mhHandler only after releaseJniConnect
                // returns.
                QihuaJni.getInstance(QIhuaAPP.getInstance()).releaseJniConnect();
                if (activity instanceof BaseActivity) {
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                // resetData false just finishes every tracked activity; true opens
                                // MainActivity with isLock and finishes all others except
                                // MainActivity.
                                if (!resetData) {
                                    ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                                } else {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("isLock", true);
                                    activity.startActivity(intent);
                                    ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
                                }
                            }
                        }
                    });
                }
            }
        }).start();


        // Runs on the calling thread right away, so device data may be cleared before the worker
        // has released the connection.
        if (isDisactive) {
            SafeAuthUtil.clearDeviceData();
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static QIhuaAPP getInstance() {
        return QihuaContxt;
    }

    /**
     * Releases the native connection first and then resets cached data through initData.
     */
    public void restoreDefaultSettings() {
        QihuaJni.getInstance(this).releaseJniConnect();
        initData();
    }

    /**
     * 具体初始化数据
     */
    public synchronized void initData() {
        // Synchronized on the same object as dbSevice(), so a reset cannot interleave with lazy
        // database creation.
        Save.setCorporateName(QihuaContxt, "");
        this.mesMap.clear();

        userInfor = null;
        // Null is acceptable because getCompName tests with TextUtils.isEmpty, which treats null
        // as empty.
        compName = null;
        if (dbSevice != null)
            dbSevice = null;
    }

    public String compName = "";

    /**
     * Prefers the native display name, then the native full name, then the saved corporate name; a
     * non-empty native value is saved for later fallback. The result is cached until initData
     * clears it, while an empty result is recomputed on each call.
     */
    public String getCompName() {
        if (TextUtils.isEmpty(compName)) {
            String compText = QihuaContxt.getQIhuaJni().GetCompDiaplay();
            String compFullName = QihuaContxt.getQIhuaJni().GetCompName();
            if (TextUtils.isEmpty(compText)) {
                compText = compFullName;
            }
            if (TextUtils.isEmpty(compText)) {
                compText = Save.getCorporateName(QihuaContxt);
            } else {
                Save.setCorporateName(QihuaContxt, compText);
            }
            compName = compText;
        }
        return compName;
    }

    // 创建数据库
    public static String CreateDatabase(String DBName) {
        // Opens or creates a private database only to learn its file path, then closes it; returns
        // an empty string if opening fails with SQLiteException.
        String Path = "";
        try {
            SQLiteDatabase db = QihuaContxt.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
            Path = db.getPath();
            db.close();

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return Path;

    }

    /**
     * Number of activities started and not yet stopped.
     */
    private int mActivityCount = 0;
    /**
     * Set true once the foreground status has been sent and back to false once the background
     * status has been sent, so each transition is reported only once.
     */
    private boolean isBackground = false;
    private boolean isLogin = false;
    Application.ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStopped(Activity activity) {
            // Background is reported only when the last started activity stops and a foreground
            // report was sent earlier. For example: A starts (count 1, status 0 sent), B starts
            // (count 2, nothing sent), A stops (1), B stops (0, status 1 sent with the saved uid).
            // Without a connection the flag stays set and the report is retried the next time the
            // count reaches 0.
            mActivityCount--;
            if (mActivityCount == 0 && isBackground) {
                if (ConUtil.isConn(getApplicationContext())) {
                    MLog.i("aaa", "==========云信通进入后台=========");
                    String status_time = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                    String title = Save.getUserInforName(activity);
                    int uid = Save.getOPID(activity, title);
                    getInstance().getQIhuaJni().SendOnlineStatis(1, status_time, uid, 4);
                    isBackground = false;
                }

            }
            MLog.i("aaa", "==========onActivityStopped=========");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Login state is re-read on every start, so the foreground report is sent only while
            // logged in and connected; if offline, the next activity start retries it.
            isLogin = Save.isLogged(QihuaContxt);
            mActivityCount++;
            if (mActivityCount > 0 && !isBackground && isLogin) {
                if (ConUtil.isConn(getApplicationContext())) {
                    MLog.i("aaa", "==========云信通进入前台=========");
                    String status_time = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                    getInstance().getQIhuaJni().SendOnlineStatis(0, status_time, 0, 0);
                    isBackground = true;
                }
            }
            MLog.i("aaa", "==========onActivityCreated=========");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            MLog.i("aaa", "==========onActivitySaveInstanceState=========");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MLog.i("aaa", "==========onActivityCreated=========");

        }

        @Override
        public void onActivityPaused(Activity activity) {
            MLog.i("aaa", "==========onActivityPaused=========");

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MLog.i("aaa", "==========onActivityDestroyed=========");

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MLog.i("aaa", "==========onActivityCreated=========");

        }
    };

    //添加要销毁的Activity
    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    //销毁所有已添加的Activity
    public static void destoryActivity(String activityName) {
        // Removing through the iterator avoids ConcurrentModificationException while the map is
        // emptied; every registered activity is finished.
        Iterator<String> iterator = destoryMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            destoryMap.get(key).finish();
            iterator.remove();
        }
    }

    public String getAppDataDir() {
        // The path ends with a slash, so callers can append file names directly.
        return "/data/data/" + this.getPackageName() + "/";
    }

    @Override   //系统内存不足时在内存中清除图片
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MLog.i("tag", "onTrimMemory:" + level);
        // Clears the image memory cache at every trim level; the disk cache is left intact.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();

    }
}
