/*
 * Hosts the app's main tabbed screen. Four bottom tabs switch among fragments in one container.
 * The title bar offers a pinned-contacts screen, a popup menu for refreshing the contact list or
 * opening settings, and a call button shown only when a server check answers status 1. onCreate
 * sets up observers and state before views, passes the gesture-lock flag to SafeAuthUtil, and
 * resets InformationInitUtil so the next onResume does its first-time work. A screen observer
 * toggles the shared "isScreenLocked" preference. Native messages arrive through HanderRecvMsg,
 * and the listed login errors trigger a full logout and process exit.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dk.view.drop.CoverManager;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.contacts.PersonChatGroupFragment;
import com.ixvivik.qihua.contacts.Stick.TopContactsActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.service.ScreenObserver;
import com.ixvivik.qihua.setting.SettingActivity;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.soft.Voice.activity.CallMainActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.IMMLeaks;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the phone-list fragment's listener so that fragment can toggle title-bar buttons
 * through onArticleSelected.
 */
@SuppressLint("NewApi")
public class InformationActivity extends BaseActivity implements View.OnClickListener, MyPhoneListFragment.OnOrganizeFragmentSelectedListener {
    private TextView title_page;
    private RelativeLayout iv_shuaxin;
    private ImageView iv_add;
    private ImageView v_call;
    private RelativeLayout imagetop;
    private PopupWindow mPopupwinow = null;
    /**
     * Created eagerly: the same instance is the first tab and also the target of every UpateList
     * call in onNetChange, onActivityResult and the popup menu.
     */
    private MyPhoneListFragment phoneListFragment = new MyPhoneListFragment();
    private ImageView loading_mark_iv;
    private AnimationDrawable loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihua_information);
        // initData must run first because it creates safeAuthUtil, which showResetGestureDialog
        // below relies on.
        initData();
        initView();
        Intent intent = getIntent();
        // The extra defaults to false, so a plain launch without it does not ask for the auth
        // page.
        boolean isNeedShowAuthPage = intent.getBooleanExtra("isNeedShowAuthPage", false);
        // The flag goes to the shared SafeAuthUtil singleton, while the reset dialog is shown
        // through the instance created in initData.
        SafeAuthUtil.getInstance().setIsNeedShowAuthPage(isNeedShowAuthPage);
        safeAuthUtil.showResetGestureDialog(InformationActivity.this);
        // Setting firstResume again makes the background pass of the coming onResume also run the
        // one-time contact and popup setup.
        InformationInitUtil.getInstance().resetCreate();

        // The version check runs only with a connection and only when ScreenManager reports this
        // activity as the current one.
        if(ConUtil.isConn(this) && ScreenManager.getScreenManager().currentActivity().getClass()==InformationActivity.class && ScreenManager.getScreenManager().currentActivity().getClass() != MyDialogActivity.class) {
            mQihuaJni.CheckVersion();
        }
    }

    private SafeAuthUtil safeAuthUtil;
    private void initData() {
        setSwipeBackEnable(false);
        safeAuthUtil = new SafeAuthUtil();
        // CoverManager is initialised with this activity before its drag distance and explosion
        // time are set.
        CoverManager.getInstance().init(this);
        CoverManager.getInstance().setMaxDragDistance(150);
        CoverManager.getInstance().setExplosionTime(150);
        mScreenObserver = new ScreenObserver(this);//监听屏幕开关
        // Registers screenStateListener; onDestroy stops these updates.
        mScreenObserver.requestScreenStateUpdate(screenStateListener);
        Save.setChatState(getApplicationContext(),false);
    }

    private OkHttpClient okHttpClient = null;
    private static final String REQUEST_URL_PATH = "http://cms.example:8080/";
    /**
     * Posts a form on a new thread and shows v_call only when the JSON reply has status 1. A
     * failed call, or a reply that doesn't parse, leaves the button as it was.
     */
    public void queryAuthority(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The client is created lazily and reused by later calls.
                if(okHttpClient == null) okHttpClient = new OkHttpClient();//获取一个OkHttpClient对象
                // LinkedHashMap keeps the insertion order, so the form fields are sent in the
                // order they are put.
                Map<String,String> requestBodyMap = new LinkedHashMap<String,String>();
                UserInfor userInfo = QIhuaAPP.getUserInfor(InformationActivity.this);
                // Without user info the body is empty, but the request is still sent.
                if(userInfo!=null)
                {
                    requestBodyMap.put("serviceKey","157");
                    requestBodyMap.put("CompID",""+mQihuaJni.GetCompID());
                    requestBodyMap.put("userid",""+userInfo.UserID);
                    requestBodyMap.put("os", "ANDROID");
                }
                FormBody.Builder requestBodyBuilder = new FormBody.Builder();
                for(Map.Entry<String,String> entry:requestBodyMap.entrySet()){
                    requestBodyBuilder.add(entry.getKey(),entry.getValue());
                }
                FormBody requestBody = requestBodyBuilder.build();
                StringBuffer sb = new StringBuffer();
                sb.append(REQUEST_URL_PATH).append("/PZDF_MS_MOBILE/app/api/quireSwitch.do?");
                Request request = new Request.Builder().url(sb.toString()).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                // enqueue runs the callback on an OkHttp worker thread, so the view change is
                // posted to v_call to run on the UI thread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // status stays 0 when the body isn't JSON or has no "status" key, because
                        // getInt throws and the exception is caught.
                        int status = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            status = jsonObject.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(status == 1){
                            v_call.post(new Runnable() {
                                @Override
                                public void run() {
                                    v_call.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }
    @Override
    public void onNetChange(int netState)
    {
        super.onNetChange(netState);
        // Only state value 1 refreshes the work-group list; other values go only to the base
        // class.
        if(netState==1){
            phoneListFragment.workGroupFragment.UpateList(this);
        }
    }
    private void initView()
    {
        title_page = (TextView) findViewById(R.id.title_page);
        iv_add = (ImageView)findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        v_call = (ImageView)findViewById(R.id.v_call);
        v_call.setOnClickListener(this);
        imagetop=(RelativeLayout) findViewById(R.id.imagetop);
        imagetop.setOnClickListener(this);
        iv_shuaxin=(RelativeLayout) findViewById(R.id.iv_shuaxin);
        iv_shuaxin.setOnClickListener(this);
        loading_mark_iv = (ImageView)findViewById(R.id.loading_mark_iv);
        // This cast needs the ImageView's drawable to be an AnimationDrawable.
        loading = (AnimationDrawable)loading_mark_iv.getDrawable();
        loading.start();

        initTab();
        configAddMenu();

        // Also run once more on message 200003, guarded by isGetCompanyed.
        queryAuthority();
    }

    private void initTab()
    {
        // The title depends on the application id, so a build with that package name shows a
        // different title.
        if(getPackageName().equals("com.ixvivik.qihua.txljxt"))
        {
            title_page.setText("经信通");
        }
        else
        {
            title_page.setText("云通讯录");
        }
        // The first switchFragment call only adds the contacts fragment, because mTempFragment is
        // still null.
        switchFragment(phoneListFragment);
        // 底部标签: 通讯录, 消息, 群组, 应用
        int[] tabs = {R.id.tab_contacts, R.id.tab_message, R.id.tab_group, R.id.tab_soft};
        // fragments[i] pairs with tabs[i]. Each fragment is created once and reused on every tab
        // click, so its state survives switches.
        final Fragment[] fragments = {phoneListFragment, new MessageListPersonFragment(), new PersonChatGroupFragment(), new SoftFragment()};
        for (int i = 0; i < tabs.length; i++) {
            final Fragment fragment = fragments[i];
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragment(fragment);
                }
            });
        }
    }

    private void configAddMenu()
    {
        // onArticleSelected later shows or hides imagetop depending on the selected page.
        iv_add.setVisibility(View.GONE);
        iv_shuaxin.setVisibility(View.VISIBLE);
        imagetop.setVisibility(View.VISIBLE);



    }

    /**
     * Holds the fragment now visible; null until the first switch.
     */
    private Fragment mTempFragment;

    /**
     * Hides the current fragment instead of replacing it, so hidden tabs keep their views, and
     * re-tapping the current tab does nothing. Example: contacts is shown and Messages is tapped;
     * Messages isn't added yet, so one transaction hides contacts and adds it. Tapping Contacts
     * again finds it added, so Messages is hidden and contacts shown.
     */
    private void switchFragment(Fragment mtFragment) {

        if (mTempFragment == null) {
            mTempFragment = mtFragment;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.qh_information_framelayout, mtFragment)
                    .commit();
        } else {
            if (mtFragment != mTempFragment) {
                if (!mtFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(mtFragment);
                    // commitAllowingStateLoss lets a switch happen even after the state is saved;
                    // the change may then be lost if the activity is restored.
                    getSupportFragmentManager().beginTransaction()
                            .hide(mTempFragment)
                            .add(R.id.qh_information_framelayout, mtFragment).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(mTempFragment)
                            .show(mtFragment).commitAllowingStateLoss();
                }
                mTempFragment = mtFragment;
            }
        }
    }


    /**
     * Static and public, true between onResume and onPause, so other classes can check whether
     * this screen is in front.
     */
    public static boolean FlagVIsi=true;
    private ScreenObserver mScreenObserver;
    private ScreenObserver.ScreenStateListener screenStateListener = new ScreenObserver.ScreenStateListener() {
        public void onScreenOn() {
            doSomethingOnScreenOn();

        }

        public void onScreenOff() {
            doSomethingOnScreenOff();
        }
    };

    private void doSomethingOnScreenOn(){
        // Clearing isScreenLocked lets InformationInitUtil.clearLocal delete local notifications
        // again on the next resume.
        PreferenceHelper.putBoolean("isScreenLocked", false);
        if (checkNotice&&SafeAuthUtil.authPageEnable()){
            ScreenPopupManager.getInstance().checkUnreadNotice();
        }
    }

    private void doSomethingOnScreenOff(){
        // While this is true, clearLocal keeps local notifications; the auth page is also re-armed
        // for when the user returns.
        PreferenceHelper.putBoolean("isScreenLocked", true);
        SafeAuthUtil.getInstance().initServerWakeMode();
        SafeAuthUtil.getInstance().setIsNeedShowAuthPage(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlagVIsi=true;
        // Each resume starts InformationInitUtil's background housekeeping pass.
        InformationInitUtil.getInstance().manageResume();
    }

    @Override
    protected void onPause() {
        FlagVIsi=false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 798 must match the request code used when TopContactsActivity is opened in onClick.
        if (requestCode == 798 && resultCode == RESULT_OK) {
            phoneListFragment.workGroupFragment.UpateList(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagetop: {
                Intent mIntent = new Intent(this, TopContactsActivity.class);
                startActivityForResult(mIntent, 798);
                break;
            }
            case R.id.iv_shuaxin: {
                // The popup is built on first use and reused; its listeners read the mPopupwinow
                // field to dismiss it.
                if (mPopupwinow == null) {
                    View mView = View.inflate(this, R.layout.titlebar_menu_view, null);
                    TextView menu_1 = (TextView) mView.findViewById(R.id.menu_1);
                    TextView menu_2 = (TextView) mView.findViewById(R.id.menu_2);
                    menu_1.setText("更新通讯录");
                    menu_2.setText("设置");
                    menu_1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPopupwinow.dismiss();
                            int netWorkState = Utility.isNetworkAvailable(InformationActivity.this);
                            // Any nonzero result is treated as connected.
                            if (netWorkState != 0) {
                                phoneListFragment.workGroupFragment.UpateList(InformationActivity.this);
                            } else {
                                Toast.makeText(InformationActivity.this, "请检查网络是否打开", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    menu_2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPopupwinow.dismiss();
                            Intent intent = new Intent(InformationActivity.this, SettingActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Focusable with a background drawable set, so on older platform versions a
                    // touch outside or Back dismisses the popup.
                    mPopupwinow = new PopupWindow(mView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    mPopupwinow.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.bg_nothing));
                }

                // Drops below iv_shuaxin, shifted left by 85dp converted to pixels and 15 pixels
                // down.
                mPopupwinow.showAsDropDown(iv_shuaxin, -Utility.dip2px(this, 85f), 15);
                break;
            }
            case R.id.v_call:
            {
                Intent mIntent = new Intent(this, CallMainActivity.class);
                startActivity(mIntent);
                break;
            }
        }
    }

    /**
     * Time of the last Back press that showed the hint. Starting at 0 means the first press always
     * shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
            // gives a gap of 1500, which is not over 2000, so the app exits. A press at 13000
            // instead gives 3000 and shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                exit();
            }
            // Consuming Back keeps the default handling from finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes message 200003 call queryAuthority at most once per activity instance.
     */
    private boolean isGetCompanyed = false;

    /**
     * Pops the other tracked activities and releases the popup manager on a background thread,
     * then finishes this activity at once without waiting.
     */
    private void exit() {
        new Thread(new Runnable() {
            public void run() {
                ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                ScreenPopupManager.getInstance().release();
            }
        }).start();

        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The JNI callback is cleared before super.onDestroy, so native messages stop reaching
        // this activity.
        mQihuaJni.informationJniCallBack = null;
        super.onDestroy();
        mScreenObserver.stopScreenStateUpdate();
        IMMLeaks.fixInputMethodManagerLeak(this);
        // Dismisses any loading dialog still shown, such as one left by message handling.
        dismissDialog();
    }

    @Override
    public void HanderRecvMsg(int messageID, int p1, int p2, String msg, String notifyMsg, String notifyMsg2) {
        switch (messageID) {
            case 200002:{
                dismissDialog();
                // For the login result, p1 0 resets LoginUtil's finish list; codes 3 to 7 and 14
                // show a toast and log out; other codes are ignored.
                switch (p1) {
                    case (byte) 0:
                        LoginUtil.getInstance().resetFinishList();
                        break;
                    case (byte) 3:
                        Utility.showToast(getApplicationContext(), "用户不存在", Toast.LENGTH_LONG);
                        logout();
                        break;
                    case (byte) 4:
                        Utility.showToast(getApplicationContext(), "密码错误", Toast.LENGTH_LONG);
                        logout();
                        break;
                    case (byte) 5:
                        Utility.showToast(getApplicationContext(), "无法注册到SIP服务器", Toast.LENGTH_LONG);
                        logout();
                        break;
                    case (byte) 6:
                        Utility.showToast(getApplicationContext(), "系统错误", Toast.LENGTH_LONG);
                        logout();
                        break;
                    case (byte) 7:
                        Utility.showToast(getApplicationContext(), "企业不存在", Toast.LENGTH_LONG);
                        logout();
                        break;
                    case 14:
                        Utility.showToast(getApplicationContext(), "服务到期,请联系管理员", Toast.LENGTH_LONG);
                        logout();
                        break;

                    default:
                        break;
                }
                break;
            }
            case 200003:
                if (!isGetCompanyed) {
                    //查询企业权限
                    queryAuthority();
                    isGetCompanyed = true;
                }
                dismissDialog();
                break;
            case 100004:{
                Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                // Forwards p2 and the second notify message as a type-3 broadcast to the
                // notification receiver action.
                intent.putExtra("ID", p2);
                intent.putExtra("arg3", notifyMsg2);
                intent.putExtra("type", 3);
                sendBroadcast(intent);
                break;
            }
            case 100203:
            case 200004: {
                // Any exception while building the head URL, such as missing user info, is
                // swallowed; finally still dismisses the dialog.
                try {
                    Save.putUserInforHeadUrl(InformationActivity.this, mQihuaJni.CreateFileUrl(QIhuaAPP.getUserInfor(this).user_icon));
                } catch (Exception e) {
                } finally {
                    dismissDialog();
                }
                break;
            }
            case 200013:{
                // Deletes the local errorlog.txt only when p1 is 0 and msg names that file.
                if (p1 == 0 && msg != null) {
                    if(msg.contains("errorlog.txt")){
                        FileHelper.deleteFile(Constent.LogPath + "errorlog.txt");
                    }
                }
                break;
            }
            default:
                break;
        }
        super.HanderRecvMsg(messageID, p1, p2, msg, notifyMsg, notifyMsg2);
    }

    /**
     * Shows a dialog, then on a background thread resets settings, marks the user logged out,
     * stops MyService, logs out natively, pops activities and ends the process with
     * System.exit(0), so nothing after it runs.
     */
    private void logout() {
        showLoadingDialog("正在退出...");
        Thread thread = new Thread() {
            @Override
            public void run() {
                QIhuaAPP.getInstance().restoreDefaultSettings();
                Save.setLoginState(InformationActivity.this, false);
                Intent intent = new Intent(InformationActivity.this, MyService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stopService(intent);
                mQihuaJni.MakeLogout();
                ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                System.exit(0);
            }
        };
        thread.start();
    }

    @Override
    public void onArticleSelected(boolean ischat) {
        iv_shuaxin.setVisibility(View.VISIBLE);
        if (ischat) {
            imagetop.setVisibility(View.VISIBLE);
        } else {
            imagetop.setVisibility(View.GONE);
        }
    }

    @Override
    public Resources getResources() {// 复写该方法，使应用内字体大小不随系统字体大小的改变而改变
        // The default configuration is applied again on every call, not once.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

}
