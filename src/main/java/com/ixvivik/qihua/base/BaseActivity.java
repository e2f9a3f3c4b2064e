/*
 * Base for the app's activities, giving them shared setup and helpers. onCreate binds to the
 * app-wide QihuaJni and DBSevice, registers this activity as a JNI callback and in ScreenManager,
 * and publishes it through the static evevt; onDestroy undoes each of these. onResume runs the
 * auth-page and unread-notice checks controlled by checkAuth and checkNotice. onPause marks the
 * auth page as needed once the app has left the foreground. Other members provide a handler that
 * relays to handleMessage, a loading dialog, member pickers that query the database on a worker
 * thread and then open a picker on the UI thread, keyboard hiding on outside touches, and network
 * state from the broadcast receiver.
 */
package com.ixvivik.qihua.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.receiver.MyBroadcastReceiver;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements CommonCallBack, MyBroadcastReceiver.NetEvevt {

    /**
     * Holds the most recently created activity; onDestroy clears it only if it still points at
     * that same instance.
     */
    public static MyBroadcastReceiver.NetEvevt evevt;
    private Dialog loadingDialog;
    public QihuaJni mQihuaJni;
    public DBSevice dbSevice;
    private AnimationDrawable loading = null;
    /**
     * Both default to true; subclasses clear them through checkNotice(false) or checkAuth(false)
     * before onResume reads them.
     */
    protected boolean checkNotice = true;
    protected boolean checkAuth = true;



    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, and
     * it forwards every message to the overridable handleMessage.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }

    };
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Android 8.0 rejects a fixed orientation on translucent or floating activities, so on
        // that level only the orientation is cleared before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        // Paired with removeCallBack in onDestroy, so JNI messages reach this activity only while
        // it exists.
        mQihuaJni.addCallback(this);
        QihuaJni.InitJni(this.getApplicationContext());
        dbSevice = QIhuaAPP.getInstance().dbSevice();

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APPKEY");
        // Paired with popActivity in onDestroy.
        ScreenManager.getScreenManager().pushActivity(this);
        super.onCreate(arg0);
        overridePendingTransition(R.anim.activity_ani_enter, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);
        // Inflated but not attached here; setSwipeBackEnable depends on this field and so works
        // only after onCreate.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        // The static listener points to the most recently created activity until it is destroyed.
        evevt = this;
        inspectNet();
    }


    /**
     * 滑动返回动画
     */
    public SwipeBackLayout swipeBackLayout;

    //安卓8.0修复方法
    private boolean fixOrientation() {
        try {
            // Writes -1, the unspecified orientation, into the private mActivityInfo by
            // reflection; any reflective failure is printed and returns false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //安卓8.0修复方法
    private boolean isTranslucentOrFloating() {
        boolean result = false;
        try {
            // Reads the hidden Window styleable and calls the hidden static
            // ActivityInfo.isTranslucentOrFloating; any failure leaves the result false, so the
            // orientation workaround is skipped.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //安卓8.0修复方法
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Under the same condition as onCreate, orientation requests are dropped.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }



    /**
     * Set by inspectNet or onNetChange; isNetConnect treats only 1 as connected.
     */
    private int netMobile;

    public boolean inspectNet() {
        this.netMobile = Utility.isNetworkAvailable(this);
        return isNetConnect();
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(0, R.anim.activity_ani_exist);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation replaces the default transition.
        overridePendingTransition(0, R.anim.activity_ani_exist);
    }

    public void showLoadingDialog() {
        this.showLoadingDialog("");
    }

    public void showLoadingDialogWithListener(String mark, boolean outside) {
        // Closes any open loading dialog first, so at most one is tracked in loadingDialog and
        // loading.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // When outside is true, the dialog cannot be cancelled and keylistener swallows the back
        // key.
        if (outside) {
            builder.setOnKeyListener(keylistener).setCancelable(false);
        }
        loadingDialog = builder.create();
        loadingDialog.show();
        View mView = LayoutInflater.from(this).inflate(R.layout.loading_dialog_view, null);

        ImageView iv_load = (ImageView) mView.findViewById(R.id.loading_mark_iv);
        TextView mark_tv = (TextView) mView.findViewById(R.id.textView1);
        // An empty mark hides the text line.
        if (TextUtils.isEmpty(mark)) {
            mark_tv.setVisibility(View.GONE);
        }
        mark_tv.setText(mark);
        // The image's drawable comes from the layout and must be an AnimationDrawable, because
        // start and stop are called on it.
        loading = (AnimationDrawable) iv_load.getDrawable();

        loadingDialog.setContentView(mView);
        Window dialogWindow = loadingDialog.getWindow();
        loadingDialog.setCanceledOnTouchOutside(false);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is square at two thirds of the display width, e.g. a 1080 px wide screen
        // gives 720 by 720.
        lp.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
        lp.width = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
        dialogWindow.setAttributes(lp);

        loading.start();
        loadingDialog.show();
    }

    public void showLoadingDialog(String mark) {
        showLoadingDialogWithListener(mark, false);
    }


    public void dismissDialog() {
        if (loadingDialog != null) {
            try {
                // Any exception is swallowed; if one is thrown before the assignments, both fields
                // stay set.
                loading.stop();
                loadingDialog.dismiss();
                loadingDialog = null;
                loading = null;
            } catch (Exception e) {
            }
        }
    }

    public void checkNotice(boolean flag) {
        this.checkNotice = flag;
    }

    public void checkAuth(boolean flag) {
        this.checkAuth = flag;
    }

    @Override
    protected void onResume() {
        UMConfigure.setLogEnabled(true);
        MobclickAgent.onResume(this);
        MobclickAgent.onError(this);

        // Registration is skipped when a subclass has cleared checkAuth.
        if(checkAuth){
            SafeAuthUtil.getInstance().registerSafeAuthPage(this);
        }
        // The notice check needs both checkNotice and SafeAuthUtil.authPageEnable().
        if(checkNotice && SafeAuthUtil.authPageEnable()){
            ScreenPopupManager.getInstance().checkUnreadNotice();
        }
        super.onResume();
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        // After 200 ms it checks whether another package's activity is on top; if so, the auth
        // page is flagged for the next resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isRunningForeground()){
                    SafeAuthUtil.getInstance().setIsNeedShowAuthPage(true);
                }
            }
        }, 200);
    }
    public boolean isRunningForeground(){
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Only the top task is requested, and its top activity's package is compared with this
        // app's package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String currentPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
        if(getPackageName().equals(currentPackageName)){
            return true;
        }
        return  false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQihuaJni.removeCallBack(this);
        // A newer activity may have replaced evevt already, so only this instance's own reference
        // is cleared.
        if (evevt == this) {
            evevt = null;
        }
        this.dismissDialog();
        ScreenManager.getScreenManager().popActivity(this);
    }

    @Override
    public void HanderRecvMsg(int msgType, int msgDataType, int fromuserid, String inData, String strMeetingID, String strMeetingName) {

    }

    public void showToast(String msg) {
        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param inviteType     0: 邀请个人   1：单聊变多人，邀请另一个人  2：多聊天邀请其他成员
     * @param chatgroupaccount
     */
    public void showChatGroupAddMemberView(final Context context, final int inviteType, final String chatgroupaccount, String title) {
        // The account is read on the calling thread, the database lookups run on a new thread, and
        // the dialog is dismissed and the picker started on the UI thread.
        final String personaccount = QIhuaAPP.getUserAccount(this);
        showLoadingDialog("请稍后...");
        new Thread() {

            @Override
            public void run() {

                // Collects user IDs as strings that the picker shows as already chosen.
                final ArrayList<String> users = new ArrayList<String>();
                switch (inviteType) {
                    case 0:// 单聊  邀请个人
                        UserInfor currentUser = dbSevice.getUserInfor(personaccount);
                        if (null != currentUser)
                            users.add(currentUser.UserID + "");
                        break;
                    case 1:// 单聊变多人 邀请另一个人
                        // The other party is added only when the current user was found.
                        UserInfor me = dbSevice.getUserInfor(personaccount);
                        if (null != me) {
                            users.add(me.UserID + "");
                            UserInfor otherParty = dbSevice.getUserInfor(chatgroupaccount);
                            if (null != otherParty)
                                users.add(otherParty.UserID + "");
                        }
                        break;
                    case 2:// 多人聊天加人
                        ChatGroup chatGroupaccont = dbSevice.GetChatGroupAccont(chatgroupaccount);
                        // Type 2 preselects every member of the group found by chatgroupaccount.
                        List<String> useridlist = dbSevice.GetUserIdInChatGroup(chatGroupaccont.GroupID);
                        users.addAll(useridlist);
                        break;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(context, ChatGroup_choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", users);
                        intent.putExtra("type", inviteType);
                        switch (inviteType) {
                            // Type 0 expects no result, type 1 uses request code 1002 and type 2
                            // uses 1001 and also passes the group.
                            case 0:
                                startActivity(intent);
                                break;
                            case 1:
                                startActivityForResult(intent, 1002);
                                break;
                            case 2:
                                intent.putExtra("chatGroup", dbSevice.GetChatGroupAccont(chatgroupaccount));
                                startActivityForResult(intent, 1001);
                                break;
                        }

                    }
                });
            }

        }.start();
    }

    /**
     * @param inviteType     0: 邀请个人   1：单聊变多人，邀请另一个人  2：多聊天邀请其他成员
     * @param addperson
     */
    public void showMeetingAddMemberView(final Context context, final int inviteType, final int resultcode, final ArrayList<SelectMeetingPerson> addperson) {
        // Same thread split as showChatGroupAddMemberView, but it fills two lists: company user
        // IDs in users and other people's accounts in contacts.
        final String personaccount = QIhuaAPP.getUserAccount(this);
        showLoadingDialog("请稍后...");
        new Thread() {

            @Override
            public void run() {

                final ArrayList<String> users = new ArrayList<String>();
                final ArrayList<String> contacts = new ArrayList<String>();
                switch (inviteType) {
                    case 0:// 创建会议 个人自己为会议成员
                        UserInfor currentUser = dbSevice.getUserInfor(personaccount);
                        if (null != currentUser)
                            users.add(currentUser.UserID + "");
                        break;
                    case 1:// 会议变多人
                        // Type 1 leaves both lists empty, and the UI branch below starts no
                        // activity for it.
                        break;
                    case 2:// 邀请其他成员

                        for (SelectMeetingPerson person : addperson) {
                            // People with isincompany 0 are company staff looked up by account;
                            // all others go to contacts unchecked.
                            if (person.isincompany == 0)//公司人员
                            {
                                UserInfor infor = dbSevice.getUserInfor(person.Account);
                                if (null == infor)
                                    continue;
                                // Reads visibility for kinds 0, 2, 3 and 4; the person is kept
                                // only if at least one is nonzero.
                                int mobilevisible = mQihuaJni.PhoneVisible(infor.UserID, 0);
                                int phoneaVisible = mQihuaJni.PhoneVisible(infor.UserID, 2);
                                int qihuanunmber = mQihuaJni.PhoneVisible(infor.UserID, 3);
                                int workmobile = mQihuaJni.PhoneVisible(infor.UserID, 4);
                                // A SeeFlag of 0 skips the person, with a toast posted to the UI
                                // thread; one toast appears for each skipped person.
                                if (infor.SeeFlag == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("用户不可见");
                                        }
                                    });
                                    continue;
                                }
                                if (mobilevisible == 0 && phoneaVisible == 0 && qihuanunmber == 0 && workmobile == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("用户联系方式不可见");
                                        }
                                    });
                                    continue;
                                }
                                users.add(infor.UserID + "");
                            } else
                                contacts.add(person.Account);
                        }
                        break;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(context, ConferenceCall.class);
                        intent.putStringArrayListExtra("person_allReadyChoosed_contacts", contacts);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", users);
                        intent.putExtra("type", inviteType);
                        switch (inviteType) {
                            case 0:
                                startActivity(intent);
                                break;
                            case 1:
                                break;
                            case 2:
                                // Only type 2 returns a result, under the caller's resultcode.
                                startActivityForResult(intent, resultcode);
                                break;
                        }

                    }
                });

            }

        }.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here and calls finish, which plays the exit animation.
            case KeyEvent.KEYCODE_BACK://返回键
                this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Swallows the first back press while the dialog shows; repeats and other keys go on to
     * default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false; //默认返回 false
            }
        }
    };


    /**
     * Off by default, so dispatchTouchEvent takes the plain branch unless a subclass enables it.
     */
    private boolean hideInputOnTouchOutside = false;

    /**
     * 主要是用户点击输入框区域外的地方，控制输入法隐藏，该方法默认为false
     * 如果要使用自动隐藏输入法，需要调用本方法并且设置为true
     *
     * @param hide
     */
    public void sethideInputOnTouchOutside(boolean hide) {
        hideInputOnTouchOutside = hide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(hideInputOnTouchOutside){
            // On ACTION_DOWN only, the keyboard is hidden when the focused view is an EditText and
            // the touch falls outside it, and the event is then dispatched normally.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, event)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(event);
            }

            // 必不可少，否则所有的组件都不会有TouchEvent了
            if (getWindow().superDispatchTouchEvent(event)) {
                return true;
            }
            return onTouchEvent(event);
        }else {
            try {
                // When hiding is off, exceptions thrown during dispatch are printed and the event
                // counts as not handled.
                return super.dispatchTouchEvent(event);
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Bounds are exclusive: an EditText at 40,200 sized 300 by 80 keeps touches with
            // 40<x<340 and 200<y<280, so a touch exactly on an edge hides the keyboard.
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean phoneVisible(UserInfor userInfor){
        // True when the mobile number is non-empty with kind 0 visible, or Phone1 is non-empty
        // with kind 2 visible.
        int mobilevisible = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
        boolean mobile = !TextUtils.isEmpty(userInfor.Mobile)&&mobilevisible!=0;
        int phoneaVisible = mQihuaJni.PhoneVisible(userInfor.UserID, 2);
        boolean phone = !TextUtils.isEmpty(userInfor.Phone1)&&phoneaVisible!=0;
        return mobile||phone;
    }

    @Override
    public void onNetChange(int netMobile) {
        // Stores the latest state sent by the network broadcast receiver.
        this.netMobile = netMobile;
        isNetConnect();
    }

    /**
     * 网络是否可用
     *
     * @return
     */
    public boolean isNetConnect() {
        // Only 1 counts as connected; 0 and any other value return false.
        if (this.netMobile == 1) {
            return true;
        } else if (this.netMobile == 0) {
            return false;
        }
        return false;
    }
}
