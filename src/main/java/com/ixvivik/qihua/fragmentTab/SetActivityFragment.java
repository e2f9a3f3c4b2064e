/*
 * Backs the settings tab: it shows the signed-in user's avatar, name, department and position, the
 * app version with an update dot, and three switches that store notification and unread-contact
 * preferences in the native mQihuaJni layer and in Save. onCreateView binds the views and routes
 * every click to onClick. initData refreshes switch state, profile and version on each resume and
 * each time the fragment is unhidden. Slow work (version check, history sync, log upload, logout)
 * starts through mQihuaJni or a worker thread. Native results come back through HanderRecvMsg by
 * handle code, which closes loading dialogs, shows toasts and stores the server version that
 * initData compares. fileCount is shared between the upload thread and that handler.
 */
package com.ixvivik.qihua.fragmentTab;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.login.AmendPasswordActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.AboutActivity;
import com.ixvivik.qihua.setting.AssistActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 设置
 */

public class SetActivityFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mRl;
    private ImageView icon;
    private TextView name, profession,personalinfo_profession,tv_huawei;
    /**
     * Starts as an empty record but is replaced in onCreateView by a database lookup that can
     * yield null; every later use checks for null and falls back to the app icon.
     */
    private UserInfor mUserInfor = new UserInfor();
    private SwitchButton set_layout_diaboloBtn, set_layout_shockBtn,set_layout_onReadBtn;
    private TextView tv_version;
    private ImageView update_red;
    private RelativeLayout set_layout_huawei;
    /**
     * Used only by the ImageLoader reload in the personal-info result branch; initData loads the
     * same avatar through Glide instead.
     */
    private DisplayImageOptions options;

    /**
     * Builds the avatar options once per fragment instance so every ImageLoader reload reuses
     * them; the same drawable covers loading, empty URI and failure, and RGB_565 stores two bytes
     * per pixel instead of ARGB_8888's four.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 头像显示配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon).showImageForEmptyUri(R.drawable.moren_icon) //
                .showImageOnFail(R.drawable.moren_icon) //
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user record is read before any view exists, so initData can use it on the first
        // resume without another query.
        mUserInfor = mdbSevice.getUserInfor(mQihuaJni.GetUserID());
        View view = inflater.inflate(R.layout.set_layout, container, false);
        mRl = (RelativeLayout) view.findViewById(R.id.rl);
        icon = (ImageView) view.findViewById(R.id.personalinfo_layout_icon);
        name = (TextView) view.findViewById(R.id.personalinfo_layout_name);
        profession = (TextView) view.findViewById(R.id.personalinfo_layout_profession);
        set_layout_diaboloBtn = (SwitchButton) view.findViewById(R.id.set_layout_diaboloBtn);
        set_layout_shockBtn = (SwitchButton) view.findViewById(R.id.set_layout_shockBtn);
        set_layout_onReadBtn = (SwitchButton) view.findViewById(R.id.set_layout_onReadBtn);

        tv_version = (TextView) view.findViewById(R.id.tv_version);
        personalinfo_profession = (TextView) view.findViewById(R.id.personalinfo_profession);
        icon.setOnClickListener(this);
        update_red = (ImageView) view.findViewById(R.id.update_red);
        set_layout_huawei = (RelativeLayout) view.findViewById(R.id.set_layout_huawei);
        tv_huawei = (TextView) view.findViewById(R.id.tv_huawei);

        mRl.setOnClickListener(this);
        // The switches get click listeners here only for toasts; their checked-state changes are
        // handled by the listeners attached in initData.
        view.findViewById(R.id.set_layout_diaboloBtn).setOnClickListener(this);
        view.findViewById(R.id.set_layout_shockBtn).setOnClickListener(this);
        view.findViewById(R.id.set_layout_onReadBtn).setOnClickListener(this);
        view.findViewById(R.id.set_layout_hxbh).setOnClickListener(this);
        view.findViewById(R.id.set_layout_huawei).setOnClickListener(this);
        view.findViewById(R.id.set_layout_Synchronous).setOnClickListener(this);
        view.findViewById(R.id.set_layout_wdsb).setOnClickListener(this);
        view.findViewById(R.id.set_layout_assistRel).setOnClickListener(this);
        view.findViewById(R.id.set_layout_renewRel).setOnClickListener(this);
        view.findViewById(R.id.set_layout_aboutRel).setOnClickListener(this);
        view.findViewById(R.id.set_change_company).setOnClickListener(this);
        view.findViewById(R.id.set_layout_exitBtn).setOnClickListener(this);
        view.findViewById(R.id.set_layout_uploaderrFile).setOnClickListener(this);
        view.findViewById(R.id.set_layout_pwd).setOnClickListener(this);
        // The switch-company row is hidden only when the user belongs to exactly one company; any
        // other count keeps it visible.
        if (mQihuaJni.GetMyCompanySize()==1){
            view.findViewById(R.id.set_change_company).setVisibility(View.GONE);
        }

        // 华为机型才显示华为设置入口
        String brand = Build.MANUFACTURER;
        // MANUFACTURER is lowercased before the substring match, so the check ignores case; the
        // row and its caption text are always shown or hidden together.
        if (brand.toLowerCase().contains("huawei")){
            set_layout_huawei.setVisibility(View.VISIBLE);
            tv_huawei.setVisibility(View.VISIBLE);
        }else {
            set_layout_huawei.setVisibility(View.GONE);
            tv_huawei.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * onResume covers returning from another activity, while onHiddenChanged covers tab switches
     * done by show/hide, which do not call onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }

    }

    /**
     * Reapplies all screen state and can run many times, so it must not assume a fresh view; the
     * three switch listeners are attached again on each call.
     */
    private void initData() {
        // SwitchButton 点击监听
        set_layout_shockBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Checked maps to 0 and unchecked to 1; the restore step below reads
                // GetMsgShowType with the same mapping, so the two must change together.
                if (isChecked){
                    mQihuaJni.SetMsgShowType(0);
                }else{
                    mQihuaJni.SetMsgShowType(1);
                }
            }
        });
        set_layout_diaboloBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Same 0/1 mapping as the other switch, but stored through the ring type, which
                // the restore step reads back with GetRingType.
                if (isChecked){
                    mQihuaJni.SetRingType(0);
                }else {
                    mQihuaJni.SetRingType(1);
                }
            }
        });
        set_layout_onReadBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    Save.PutNoReadContactState(getActivity(), true);
                } else {
                    Save.PutNoReadContactState(getActivity(), false);
                }
            }
        });
        // Queries again in case the lookup in onCreateView, or a later handler, found no record.
        if (mUserInfor==null){
            mUserInfor = mdbSevice.getUserInfor(mQihuaJni.GetUserID());
        }
        // The red dot shows when the stored server version is at least this value: stored "3100"
        // gives isNum 3100, 3056 > 3100 is false, so the dot is visible; stored "0" gives 3056 >
        // 0, so it is hidden.
        int i = Integer.parseInt("3056");
        int isNum = 0;
        String servserVersion = Save.getServerVersion(getActivity());
        try {
            // A null or non-numeric stored value throws NumberFormatException, leaving isNum at 0,
            // which hides the dot.
            isNum = Integer.parseInt(servserVersion);
        } catch (NumberFormatException e) {
        }
        //VERSION
        if (i>isNum){
            update_red.setVisibility(View.GONE);
        }else{
            update_red.setVisibility(View.VISIBLE);
        }

        // Starts as an empty string so a failed package lookup leaves the version label blank
        // rather than showing null.
        String version = "";
        try {
           version += getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_version.setText(version);
        // 振动铃声
        if (mQihuaJni.GetRingType() == 0){

            // Switch states are restored only after the listeners above are attached, from the
            // same stores those listeners write.
            set_layout_diaboloBtn.setChecked(true);
        }else{
            set_layout_diaboloBtn.setChecked(false);
        }
        if (mQihuaJni.GetMsgShowType() == 0){
            set_layout_shockBtn.setChecked(true);
        }else{
            set_layout_shockBtn.setChecked(false);
        }
        if (Save.GetNoReadContactState(getActivity())){
            set_layout_onReadBtn.setChecked(true);
        }else{
            set_layout_onReadBtn.setChecked(false);
        }
        if (mUserInfor == null) {
            icon.setImageResource(R.drawable.qihua_app_icon);
        } else {
            // The URL is a server prefix chosen by QIhuaAPP from the icon path, followed by the
            // path itself; the circle transform crops the image, and the placeholder shows until
            // it loads.
            Glide.with(QIhuaAPP.getInstance())
                    .load( QIhuaAPP.getSeverUrl(mUserInfor.user_icon) +  mUserInfor.user_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .placeholder(R.drawable.moren_icon)
                    .into(icon);

            profession.setText(mdbSevice.getUserDeptStrAll(mUserInfor.UserID));
            // Positions longer than nine characters are cut to nine plus "...": a twelve-character
            // title shows its first nine characters; a title of exactly nine is shown whole.
            if ( mUserInfor.Position.length() >9){
                personalinfo_profession.setText( mUserInfor.Position.substring(0,9)+"...");
            }else{
                personalinfo_profession.setText( mUserInfor.Position);
            }
            name.setText( mUserInfor.Name);
        }
    }
    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped outright, so none of the actions below run twice from a
        // double tap.
        if (FastClickUtil.isFastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.personalinfo_layout_icon:
                // 头像 点击事件
                if (mUserInfor != null && mUserInfor.user_icon != null) {
                    Intent in = new Intent(getActivity(), browPhotoAcitivity.class);
                    in.putExtra("defaultIcon", R.drawable.moren_icon);
                    // The large icon is preferred when it is non-null and non-empty; otherwise the
                    // viewer opens the small icon, and the whole user record goes along under
                    // "photo_Tag".
                    if (mUserInfor.user_bigicon != null && !mUserInfor.user_bigicon.equals("")) {
                        in.putExtra("Url", mUserInfor.user_bigicon);
                    } else {
                        in.putExtra("Url", mUserInfor.user_icon);
                    }
                    in.putExtra("photo_Tag", mUserInfor);

                    startActivity(in);
                }
                break;
            case R.id.rl:
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.set_change_company:
                Intent intent1 = new Intent(getActivity(), SwitchEnterprise.class);
                startActivity(intent1);
                break;
            case R.id.set_layout_diaboloBtn:
                // Only a toast; the stored setting changes through the checked listener set in
                // initData.
                showToast("点击消息响铃提醒");
                break;
            case R.id.set_layout_shockBtn:
                showToast("点击消息震动提醒");
                break;
            case R.id.set_layout_onReadBtn:
                break;
            case R.id.set_layout_Synchronous:
                SynchronousHistoryData();
                break;
            case R.id.set_layout_renewRel:
                // 检查更新
                if (ConUtil.isConn(getActivity())) {
                    showLoadingDialog("检测中...");
                    mQihuaJni.CheckVersion();
                } else {
                    showToast("网络连接失败");
                }
                break;
            case R.id.set_layout_aboutRel:
                // 关于
                Intent intent2 = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent2);
                break;
            case R.id.set_layout_hxbh:
                Intent intent5 = new Intent(getActivity(), WakeProtectActivity.class);
                startActivity(intent5);
                break;
            case R.id.set_layout_assistRel:
                // 帮助
                Intent intent3 = new Intent(getActivity(), AssistActivity.class);
                startActivity(intent3);
                break;
            case R.id.set_layout_huawei:
                String brand1 = Build.MANUFACTURER;
                // The row is shown only on the matching manufacturer, and the click checks the
                // manufacturer again; the second branch does nothing.
                if (brand1.toLowerCase().contains("huawei")){
                    goToHuaWeiWeb();
                }else if (brand1.toLowerCase().contains("xiaomi")){

                }
                break;

            case R.id.set_layout_wdsb:
                // 我的设备
                Intent intent6 = new Intent(getActivity(), MyEquipmentActivity.class);
                startActivity(intent6);
                break;
            case R.id.set_layout_pwd:
                // 修改密码
                Intent intent4 = new Intent(getActivity(), AmendPasswordActivity.class);
                startActivity(intent4);
                break;
            case R.id.set_layout_exitBtn:
                // 退出当前帐号
                new UIAlertView().show("提示", "确定要退出吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean value) {
                        if (value) {
                            // Logout runs only when the confirm button reports true; cancelling
                            // just closes the dialog.
                            logout();
                        }
                    }
                }, getActivity());
                break;

            case R.id.set_layout_uploaderrFile:
                // Only errorlog.txt is uploaded; if it is missing, the user gets a toast and no
                // thread starts.
                File file = new File( Constent.LogPath + "errorlog.txt");
                if (!file.exists()) {
                    showToast("没有信息可以上报");
                    return;
                }

                new Thread(){
                    @Override
                    public void run() {
                        // The counter is reset, then raised once for the file sent; the
                        // upload-result branch lowers it and shows success only when it falls to
                        // zero or below.
                        fileCount = 0;
                        if (file.exists()) {
                            fileCount++;
                            QIhuaAPP.getInstance().getQIhuaJni().SendLogFile(file.getAbsolutePath(),0);
                        }

                    };
                }.start();
                break;
            default:

                break;
        }
    }

    /**
     * Picks one of three help pages by substring match on the vendor build property; any other
     * value opens nothing.
     */
    private void goToHuaWeiWeb() {
        String emui = getEMUI();
        if (emui.contains("EmotionUI_3")){
            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("key_intowebviewpage","/PZDF_MS_MOBILE/huawei/p8.html").putExtra("key_webviewpagetitle", "").putExtra("titleType", ""));
        }else if (emui.contains("EmotionUI_4")){
            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("key_intowebviewpage","/PZDF_MS_MOBILE/huawei/mate7.html").putExtra("key_webviewpagetitle", "").putExtra("titleType", ""));
        }else if (emui.contains("EmotionUI_5")){
            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("key_intowebviewpage","/PZDF_MS_MOBILE/huawei/mate8.html").putExtra("key_webviewpagetitle", "").putExtra("titleType", ""));
        }
    }
    /**
     * Reads a vendor system property through reflection on the hidden SystemProperties class; the
     * receiver argument is ignored because get is static, and null is returned if any reflective
     * step throws.
     */
    public static String getEMUI() {

        String emui = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);

            emui = (String) get.invoke(systemProperties, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emui;
    }

    /**
     * Count of log uploads still waiting for a result, written by the upload thread and by
     * HanderRecvMsg.
     */
    int fileCount = 0;

    /**
     * Asks for confirmation first because the sync can take long; GetHistoryMessage runs off the
     * main thread, and the dialog is closed by the history-sync-complete branch of HanderRecvMsg.
     */
    private void SynchronousHistoryData() {
        //设置 - 历史数据同步 点击提示
        new UIAlertView().show("", "历史数据较多，需要较长时间，确定要全部同步吗","取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPostive) {
                if (isPostive){
                    showLoadingDialog("加载中,请稍后...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mQihuaJni.GetHistoryMessage();
                        }
                    }).start();
                }
            }
        },getActivity());
    }

    /**
     * Order matters: app settings and the login flag are reset and the background service stopped
     * before the native logout, then MainActivity is started with isLock before every other
     * activity is popped, so one screen remains.
     */
    private void logout() {
        showLoadingDialog("正在退出...");
        new Thread() {
            public void run() {
                QIhuaAPP.getInstance().restoreDefaultSettings();
                Save.setLoginState(getActivity(), false);
                Intent service = new Intent(getActivity(), MyService.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().stopService(service);
                mQihuaJni.MakeLogout();
                dismissDialog();
                Intent in = new Intent(getActivity(), MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("isLock", true);
                startActivity(in);
                ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
            }
        }.start();
    }
    /**
     * Dispatches native results by handle code after the base class has handled them.
     */
    @Override
    public void HanderRecvMsg(int handle, int nErrCode, int nResult, String Name, String ID, String Text) {
        super.HanderRecvMsg(handle, nErrCode, nResult, Name, ID, Text);
        switch (handle){
            case 100210://个人信息
                if (nErrCode==0){

                    // Reloads the user by QIhuaAPP's user ID and refreshes only the avatar,
                    // through ImageLoader with the options built in onCreate.
                    mUserInfor = mdbSevice.getUserInfor(QIhuaAPP.getUserID());
                    if (mUserInfor==null) {
                        icon.setImageResource(R.drawable.qihua_app_icon);
                    }else{
                        ImageLoader.getInstance().displayImage(
                                QIhuaAPP.getSeverUrl(mUserInfor.user_icon) + mUserInfor.user_icon, icon,
                                options);
                    }
                }
                break;
            case 200003:

                // Reruns the full refresh only when a user record is found; a null lookup leaves
                // the screen as it was.
                mUserInfor = mdbSevice.getUserInfor(QIhuaAPP.getUserID());
                if (mUserInfor!=null) {
                    initData();
                }
                break;
            case 200013://日志文件上传结果
                // Decremented before the error check so every result, failed or not, reduces the
                // pending count.
                fileCount--;
                if (nErrCode == 0) {
                    // After a successful upload, each local log whose name appears in Name is
                    // deleted; the two checks are independent, so one result can remove both
                    // files.
                    if (Name != null) {
                        if (Name.contains("errorlog.txt")) {
                            FileHelper.deleteFile(Constent.LogPath+"errorlog.txt");
                        } if(Name.contains("requestlog.txt")){
                            FileHelper.deleteFile(Constent.LogPath+"requestlog.txt");
                        }
                    }

                }

                if(nErrCode == 0 && fileCount <= 0) {
                    showToast("上传成功");
                }
                break;
            case 100006://系统版本
                //服务器最新版本
                dismissDialog();
                // The stored server version takes effect the next time initData runs on resume or
                // unhide, not immediately.
                if (nErrCode == 0) {
                    String updatecontent = mQihuaJni.DecodeArgument(Text,"mustupdate");
                    // When mustupdate is "0" or "1", Name is stored, and the 3056 comparison in
                    // initData then decides the dot. Any other value stores "0", which hides the
                    // red dot.
                    if ("0".equals(updatecontent) || "1".equals(updatecontent)) {
                        Save.putServerVersion(getActivity(), Name);
                    } else {
                        Toast.makeText(getActivity(), "当前是最新版本", Toast.LENGTH_LONG).show();
                        Save.putServerVersion(getActivity(), "0");
                    }
                } else {
                    Toast.makeText(getActivity(), "检测失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 200044://历史数据同步完成
                // Closes the dialog opened in SynchronousHistoryData, then reports success only
                // for error code 0.
                dismissDialog();
                if (nErrCode == 0)
                {
                    showToast("加载成功");
                }
                else
                {
                    showToast("加载失败");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Drops the view references before the base teardown.
     */
    @Override
    public void onDestroy() {
        mRl=null;
        icon=null;
        name=null;
        profession=null;
        set_layout_diaboloBtn=null;
        set_layout_shockBtn=null;
        tv_version=null;
        personalinfo_profession=null;
        update_red=null;
        super.onDestroy();
    }
}
