/*
 * Shows another user's profile (name, department, post, avatar and up to five contact fields) and
 * lets the viewer call, text, mail, open a chat or copy the details into the phone's contacts.
 * onCreate picks the profile from one of several intent extras and reloads it through dbSevice.
 * initView then binds the views, and initData masks each field using SeeFlag and the per-field
 * flags it reads from mQihuaJni.PhoneVisible. Those flags stay in fields that later gate
 * createContacts and editContactById. Dialling starts a 100 ms poll on the main-thread handler,
 * which ends when a background-thread PhoneStateListener sees a call, an outgoing-call broadcast
 * arrives, or one second passes.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.utils.WaterMarkUtils;
import com.ixvivik.qihua.utils.appPermissionUtils.AppPermissionUtils;
import com.ixvivik.qihua.utils.contactsUtil.ContactsUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * 描述：个人信息的详细信息
 */

public class UserInforAcitvity extends BaseActivity implements View.OnClickListener {
    /**
     * Requested together when updating a contact; the permission-result handler checks storage,
     * phone-state and contacts access.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS};  //权限处理参数
    /**
     * Request code passed with PERMISSIONS_STORAGE; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * One dialog helper shared by every "service not enabled" prompt in onClick; netCall builds
     * its own instance instead.
     */
    UIAlertView alertView = new UIAlertView();

    /**
     * Field selectors passed as the second argument of mQihuaJni.PhoneVisible together with the
     * user's UserID. A result of 0 is treated as hidden, and onClick dials only when the result
     * equals 1.
     */
    public static final int MobileVisible = 0;//手机
    public static final int phoneExeVisible = 1;//内线电话(分机)
    public static final int phone2Visible = 2;//手机2
    public static final int workPhoneVisible = 3;//办公电话
    public static final int familyPhoneVisible = 4;//家庭电话
    public static final int emailVisible = 5;//电子邮件


    /**
     * Universal Image Loader options: the default icon is shown while loading, for an empty URI
     * and on failure, and images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel
     * instead of ARGB_8888's 4, and EXIF orientation is honoured.
     */
    protected DisplayImageOptions holdOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon).showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon).
            cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
    private ImageView back;
    /**
     * The profile being displayed. It is reassigned several times in onCreate, and every later
     * method reads it, assuming it is non-null.
     */
    private UserInfor userInfor;
    private TextView txtExtension;
    private TextView txtPhone1;
    private TextView txtPhone2;
    /**
     * The signed-in user's own profile, set in initView. initData compares accounts with it to
     * detect self-view and uses its name and mobile for the watermark.
     */
    private UserInfor mUserInfor;//自己的信息对象
    private TextView txtPhone3;
    private ImageView imgHead;
    private TextView txtTitleName;
    private TextView txtEmail;
    private TextView txtPostion;
    private TextView txtPost;
    /**
     * Row containers for the mobile fields and the home phone. initData only ever forces them
     * VISIBLE, never hides them.
     */
    private RelativeLayout layout01;
    private RelativeLayout layout02;
    private String strUser;
    private TextView TxtName;
    private Button btnSend;
    private ImageView imgphoneip0;
    private ImageView imgphoneip1;
    private ImageView imgphoneip2;
    private ImageView imgphoneip3;
    private ImageView imgphonemessage0;
    private TextView txtExtPhone;

    private ImageView imgphonemessage1;
    private ImageView imgphonemessage2;
    private ImageView imgphonemessage3;
    private ImageView imgphone0;
    private ImageView imgphone1;
    private ImageView imgphone2;
    private ImageView imgphone3;
    private ScrollView scrollView;
    private ImageView email;
    private LinearLayout ll_email;
    private RelativeLayout title_bar_record;
    /**
     * Obtained in initData, so any permission check made before initData has run would hit null.
     */
    private AppPermissionUtils appPermissionUtils;

    /**
     * Created in initData with this activity. It opens the contact picker and answers the
     * duplicate checks in editContactById and onActivityResult.
     */
    private ContactsUtils contactsUtils;
    /**
     * Set only when the "User" extra is present (default -1). Otherwise it keeps the field default
     * 0, so the deptId > 0 branch in initData runs only for a positive department id passed with
     * "User".
     */
    private int deptId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView's findViewById calls; the phone-state thread is
        // started right after, before the profile is known.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihua_userinfo);
        //监听通话状态
        listenPhoneState();
        // Extras are checked in a fixed order and each later match overwrites userInfor, so
        // "contact" beats "User"/"UserInfor", and the bundle's "userInfor" beats all of them.
        if (getIntent().getSerializableExtra("User") != null) {
            userInfor = (UserInfor) getIntent().getSerializableExtra("User");
            // Read only in this branch; a missing "DeptId" gives -1, which initData treats like
            // "no department".
            deptId = getIntent().getIntExtra("DeptId",-1);
            // The passed object is used only for its Account; whatever dbSevice returns replaces
            // it, so a lookup miss shows up as null in the check below.
            userInfor = dbSevice.getUserInfor(userInfor.Account, false);
        } else if (getIntent().getStringExtra("UserInfor") != null) {
            strUser = getIntent().getStringExtra("UserInfor");

            // Here the extra is the account string itself rather than a serialized profile.
            userInfor = dbSevice.getUserInfor(strUser, false);

        }
        if (getIntent().getSerializableExtra("contact") != null) {
            CommonContact contact = (CommonContact) getIntent().getSerializableExtra("contact");
            // Only the contact's Account is used; the rest of CommonContact is discarded in favour
            // of the stored profile.
            userInfor = dbSevice.getUserInfor(contact.Account, false);
        }

        // getExtras returns the same extras as above, but under the lowercase key "userInfor",
        // which is distinct from "User".
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.getSerializable("userInfor") != null) {
                userInfor = (UserInfor) bundle.getSerializable("userInfor");
                userInfor = dbSevice.getUserInfor(userInfor.Account, false);
            }
        }


        // Leaving here skips initView, initData and receiver registration, but the phone-state
        // thread has already started; onDestroy still runs destoryTelePhoneListener and its
        // try/catch covers the unregister.
        if (userInfor == null) {
            Utility.showToast(getApplicationContext(), "个人信息还没加载完　请稍候", 1);
            finish();
            return;
        }

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();
        initData();

        // Any outgoing call broadcast stops the dial-check polling (see receiver), so a successful
        // dial never reaches the timeout toast.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(receiver, filter);
    }

    /**
     * Popup anchored to the title bar; item index 0 maps to createContacts and 1 to the update
     * flow in clickItemListener, so the two lists must stay in the same order.
     */
    private void checkSavePhoneNumber() {
        ListPopup popup = new ListPopup(this);
        List<String> strings = new ArrayList<>();
        strings.add("创建手机联系人");
        strings.add("更新手机联系人");
        popup.show(title_bar_record, strings, clickItemListener);
    }

    ListPopup.ClickItemListener clickItemListener = new ListPopup.ClickItemListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(int position) {
            // position mirrors the string order built in checkSavePhoneNumber.
            switch (position) {
                case 0:
                    createContacts();
                    break;
                case 1:
                    // Only three of the five requested permissions gate the picker; SMS and
                    // read-storage are requested but not checked.
                    if ((appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            && (appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.READ_PHONE_STATE))
                            && (appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.READ_CONTACTS))) {
                        contactsUtils.chooseContactPerosn();//跳到手机联系人系统界面
                    }
                    else {
                        // On grant or denial, control resumes in onRequestPermissionsResult with
                        // REQUEST_PERMISSION_CODE.
                        appPermissionUtils.requestPermission(UserInforAcitvity.this
                                , PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission state is re-queried rather than read from grantResults, so a partial grant
        // leaves the picker closed without any message.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Storage, phone-state and contacts access must all be granted before the contact
            // picker opens.
            if (appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.READ_PHONE_STATE)
                    && appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.READ_CONTACTS)) {
                contactsUtils.chooseContactPerosn();//跳到手机联系人系统界面
            }
        }
    }

    /**
     * Opens the system insert-contact screen prefilled from userInfor; fields whose visibility
     * flag from initData is 0 are left out. initData must have run first or every flag is still 0.
     */
    private void createContacts() {
        //通过Intent插入联系人，电话、邮箱放在同一个页面
        Intent intent = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                        "contacts"));
        // setType replaces the type each time and also clears the data URI given to the
        // constructor, so only the last MIME type below decides which app handles the intent.
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        //姓名
        intent.putExtra(ContactsContract.Intents.Insert.NAME, userInfor.Name);
        //手机
        if (shouji1 != 0) {
            // Mobile goes into the primary phone slot, Phone1 into the secondary and Phone2 into
            // the tertiary; Phone3 and PhoneExt are never copied.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, userInfor.Mobile);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        //手机2
        if (shouji2 != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, userInfor.Phone1);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }

        //公司电话
        if (bangongdianhua != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, userInfor.Phone2);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        //邮箱
        if (youjian != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, userInfor.Email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
        }
        // Company name and job title are always sent, even when SeeFlag masked every contact
        // field.
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, mQihuaJni.GetCompName());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, userInfor.Position);

        startActivity(intent);
    }


    /**
     * Opens the system edit screen for the picked contact URI, adding each visible field only if
     * contactsUtils.getContactList() does not already contain that exact string. For example, a
     * Mobile already present is skipped while a new Phone1 is added.
     */
    public void editContactById(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_EDIT, uri);

        //手机
        if (shouji1 != 0) {
            // getContactList() is called again for each field, so every check sees whatever that
            // call returns at that moment.
            if (!contactsUtils.getContactList().contains(userInfor.Mobile)) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, userInfor.Mobile);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }
        }
        //手机2
        if (shouji2 != 0) {
            if (!contactsUtils.getContactList().contains(userInfor.Phone1)) {
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, userInfor.Phone1);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }

        }

        //公司电话
        if (bangongdianhua != 0) {
            if (!contactsUtils.getContactList().contains(userInfor.Phone2)) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, userInfor.Phone2);
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            }

        }
        //邮箱
        if (youjian != 0) {
            if (!contactsUtils.getContactList().contains(userInfor.Email)) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, userInfor.Email);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
            }
        }
        // Company and title are not gated by visibility flags, only by being non-empty and not
        // already in the list.
        if (!TextUtils.isEmpty(mQihuaJni.GetCompName())) {
            if (!contactsUtils.getContactList().contains(mQihuaJni.GetCompName())) {
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, mQihuaJni.GetCompName());
            }
        }
        if (!TextUtils.isEmpty(userInfor.Position)) {
            if (!contactsUtils.getContactList().contains(userInfor.Position)) {
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, userInfor.Position);
            }
        }

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 100 carrying a contact URI is handled. If
        // containsContactNumber says the picked contact does not already hold this user's number,
        // the edit screen opens for it; otherwise nothing happens.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                if (!contactsUtils.containsContactNumber(data, userInfor)) {
                    Uri uri = data.getData();
                    editContactById(uri);
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // mUserInfor must be set here, before initData, which compares accounts and builds the
        // watermark from it.
        mUserInfor = QIhuaAPP.getUserInfor(this);

        btnSend = (Button) findViewById(R.id.btnSend);
        // Hidden up front; initData only ever sets it GONE again, so the chat branch in onClick
        // needs the button shown by something outside this class.
        btnSend.setVisibility(View.GONE);
        title_bar_record = (RelativeLayout) findViewById(R.id.title_bar_record);
        title_bar_record.setOnClickListener(this);
        TxtName = (TextView) findViewById(R.id.txtName);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        txtTitleName = (TextView) findViewById(R.id.txtTitleName);
        txtPostion = (TextView) findViewById(R.id.txtPostion);
        txtPost = (TextView) findViewById(R.id.txtPost);
        txtExtension = (TextView) findViewById(R.id.txtExtension);
        txtPhone1 = (TextView) findViewById(R.id.txtWorkPhone1);
        txtPhone2 = (TextView) findViewById(R.id.txtWorkPhone2);
        txtExtPhone = (TextView) findViewById(R.id.txtExtPhone);
        txtPhone3 = (TextView) findViewById(R.id.txtWorkPhone3);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        txtEmail = (TextView) findViewById(R.id.txtWorkEmail);
        email = (ImageView) findViewById(R.id.email);


        imgphoneip0 = (ImageView) findViewById(R.id.imgphoneip0);
        imgphoneip1 = (ImageView) findViewById(R.id.imgphoneip1);
        imgphoneip2 = (ImageView) findViewById(R.id.imgphoneip2);
        imgphoneip3 = (ImageView) findViewById(R.id.imgphoneip3);
        //隐藏网络拨打按钮
        imgphoneip0.setVisibility(View.GONE);
        imgphoneip1.setVisibility(View.GONE);
        imgphoneip2.setVisibility(View.GONE);
        imgphoneip3.setVisibility(View.GONE);


        imgphonemessage0 = (ImageView) findViewById(R.id.imgphonemessage0);
        imgphonemessage1 = (ImageView) findViewById(R.id.imgphonemessage1);
        imgphonemessage2 = (ImageView) findViewById(R.id.imgphonemessage2);
        imgphonemessage3 = (ImageView) findViewById(R.id.imgphonemessage3);
        imgphone0 = (ImageView) findViewById(R.id.imgphone0);
        imgphone1 = (ImageView) findViewById(R.id.imgphone1);
        imgphone2 = (ImageView) findViewById(R.id.imgphone2);
        imgphone3 = (ImageView) findViewById(R.id.imgphone3);

        layout01 = (RelativeLayout) findViewById(R.id.layout01);
        layout02 = (RelativeLayout) findViewById(R.id.layout02);
        // Every view below routes to the single onClick switch, which dispatches on the view id.
        txtExtension.setOnClickListener(this);
        txtPhone1.setOnClickListener(this);
        txtPhone2.setOnClickListener(this);
        txtPhone3.setOnClickListener(this);

        imgHead.setOnClickListener(this);
        imgphoneip0.setOnClickListener(this);
        imgphoneip1.setOnClickListener(this);
        imgphoneip2.setOnClickListener(this);
        imgphoneip3.setOnClickListener(this);
        imgphone0.setOnClickListener(this);
        imgphone1.setOnClickListener(this);
        imgphone2.setOnClickListener(this);
        imgphone3.setOnClickListener(this);
        imgphonemessage0.setOnClickListener(this);
        imgphonemessage1.setOnClickListener(this);
        imgphonemessage2.setOnClickListener(this);
        imgphonemessage3.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.userInfo_main);
        email.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void initData() {

        // Both helpers are created here rather than in onCreate, so the popup and permission
        // callbacks depend on initData having run.
        appPermissionUtils = AppPermissionUtils.getInstance();
        contactsUtils = new  ContactsUtils(this);

        if (userInfor != null && mUserInfor != null) {
            // Viewing one's own profile: the title gets a suffix and every call, message and email
            // icon is made invisible, since these actions would target oneself.
            if (userInfor.Account.equals(mUserInfor.Account)) {
                txtTitleName.setText(userInfor.Name + "的账号");
                btnSend.setVisibility(View.GONE);

                //设置不开通
                imgphoneip0.setVisibility(View.INVISIBLE);
                imgphoneip1.setVisibility(View.INVISIBLE);
                imgphoneip2.setVisibility(View.INVISIBLE);
                imgphoneip3.setVisibility(View.INVISIBLE);

                imgphone0.setVisibility(View.INVISIBLE);
                imgphone1.setVisibility(View.INVISIBLE);
                imgphone2.setVisibility(View.INVISIBLE);
                imgphone3.setVisibility(View.INVISIBLE);

                imgphonemessage0.setVisibility(View.INVISIBLE);
                imgphonemessage1.setVisibility(View.INVISIBLE);
                imgphonemessage2.setVisibility(View.INVISIBLE);
                imgphonemessage3.setVisibility(View.INVISIBLE);

                email.setVisibility(View.INVISIBLE);
            } else {
                // SeeFlag 0 means the whole profile is confidential; the same icons are hidden,
                // and the text is masked further down.
                if (userInfor.SeeFlag == 0) {
                    //设置不开通
                    imgphoneip0.setVisibility(View.INVISIBLE);
                    imgphoneip1.setVisibility(View.INVISIBLE);
                    imgphoneip2.setVisibility(View.INVISIBLE);
                    imgphoneip3.setVisibility(View.INVISIBLE);

                    imgphone0.setVisibility(View.INVISIBLE);
                    imgphone1.setVisibility(View.INVISIBLE);
                    imgphone2.setVisibility(View.INVISIBLE);
                    imgphone3.setVisibility(View.INVISIBLE);

                    imgphonemessage0.setVisibility(View.INVISIBLE);
                    imgphonemessage1.setVisibility(View.INVISIBLE);
                    imgphonemessage2.setVisibility(View.INVISIBLE);
                    imgphonemessage3.setVisibility(View.INVISIBLE);

                    email.setVisibility(View.INVISIBLE);
                }
                txtTitleName.setText(userInfor.Name);
            }
        }


        // The watermark is drawn from the viewer's own name and mobile, not the viewed profile,
        // and is applied only on Android M or later when the utility returns a drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mUserInfor != null) {
            BitmapDrawable yxtWaterMarkBackground = WaterMarkUtils.getInstance().yxtWaterMarkBackground(this,mUserInfor.Name,mUserInfor.Mobile);
            if(yxtWaterMarkBackground!=null) {
                scrollView.setBackground(yxtWaterMarkBackground);
            }
        }

        // Each flag is queried once here and cached in fields; createContacts and editContactById
        // read these cached values, while onClick re-queries PhoneVisible.
        phoneExt = mQihuaJni.PhoneVisible(userInfor.UserID, phoneExeVisible);   // 内线电话(分机)
        shouji1 = mQihuaJni.PhoneVisible(userInfor.UserID, MobileVisible);              //手机1
        shouji2 = mQihuaJni.PhoneVisible(userInfor.UserID, phone2Visible);              //手机2
        bangongdianhua = mQihuaJni.PhoneVisible(userInfor.UserID, workPhoneVisible);  //办公电话
        jiatingdianhua = mQihuaJni.PhoneVisible(userInfor.UserID, familyPhoneVisible);  //家庭电话
        youjian = mQihuaJni.PhoneVisible(userInfor.UserID, emailVisible);            //邮件

        // Confidential profile: every text is masked and all six flags are forced to 0.
        // createContacts and editContactById then copy no phone or email, and the email tap
        // handler returns early.
        if (userInfor.SeeFlag == 0) {
            txtExtension.setText("***********");
            txtPhone1.setText("***********");
            txtPhone2.setText("***********");
            txtExtPhone.setText("***********");
            txtPhone3.setText("***********");
            txtEmail.setText("***********");
            email.setVisibility(View.GONE);
            txtExtension.setText("***********"); //手机号
            // Chained assignment sets all six fields to 0 in one statement.
            phoneExt = shouji1 = shouji2 = bangongdianhua = jiatingdianhua = youjian = 0;

        } else {
            // Each field takes one of three states: flag 0 shows asterisks, flag set with an empty
            // value shows "未填写", and otherwise the real value is shown.
            if (phoneExt == 0) {
                txtExtPhone.setText("***********");
            } else {
                if (TextUtils.isEmpty(userInfor.PhoneExt)) {
                    txtExtPhone.setText("未填写");
                } else {
                    txtExtPhone.setText(userInfor.PhoneExt);
                }
            }

            if (youjian == 0) {
                txtEmail.setText("***********");
                email.setVisibility(View.GONE);
            } else {
                email.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(userInfor.Email)) {
                    txtEmail.setText("未填写");
                } else {
                    txtEmail.setText(userInfor.Email);
                }
            }

            // The mobile row stays visible even when masked or empty; only its three action icons
            // are hidden.
            if (shouji1 == 0) {
                txtExtension.setText("************"); //手机号
                layout01.setVisibility(View.VISIBLE);
                imgphoneip0.setVisibility(View.INVISIBLE);
                imgphone0.setVisibility(View.INVISIBLE);
                imgphonemessage0.setVisibility(View.INVISIBLE);
            } else {
                if (TextUtils.isEmpty(userInfor.Mobile)) {
                    layout01.setVisibility(View.VISIBLE);
                    imgphoneip0.setVisibility(View.INVISIBLE);
                    imgphone0.setVisibility(View.INVISIBLE);
                    imgphonemessage0.setVisibility(View.INVISIBLE);
                    txtExtension.setText("未填写");
                } else {
                    txtExtension.setText("" + userInfor.Mobile);
                }
            }

            // The second mobile is shown only when both the first-mobile and second-mobile flags
            // are set; for example, shouji1 = 0 and shouji2 = 1 still masks Phone1.
            if (shouji1 == 0 || shouji2 == 0) {
                txtPhone1.setText("************");
                layout01.setVisibility(View.VISIBLE);
                imgphoneip1.setVisibility(View.INVISIBLE);
                imgphone1.setVisibility(View.INVISIBLE);
                imgphonemessage1.setVisibility(View.INVISIBLE);
            } else {
                if (TextUtils.isEmpty(userInfor.Phone1)) {
                    layout01.setVisibility(View.VISIBLE);
                    txtPhone1.setText("未填写");
                    imgphoneip1.setVisibility(View.INVISIBLE);
                    imgphone1.setVisibility(View.INVISIBLE);
                    imgphonemessage1.setVisibility(View.INVISIBLE);
                } else {
                    txtPhone1.setText(userInfor.Phone1);
                }
            }
            // The work-phone row has no container toggle; only its text and icons change.
            if (bangongdianhua == 0) {
                txtPhone2.setText("************");
                imgphoneip2.setVisibility(View.INVISIBLE);
                imgphone2.setVisibility(View.INVISIBLE);
                imgphonemessage2.setVisibility(View.INVISIBLE);
            } else {
                if (TextUtils.isEmpty(userInfor.Phone2)) {
                    txtPhone2.setText("未填写");
                    imgphoneip2.setVisibility(View.INVISIBLE);
                    imgphone2.setVisibility(View.INVISIBLE);
                    imgphonemessage2.setVisibility(View.INVISIBLE);
                } else {
                    txtPhone2.setText(userInfor.Phone2);
                }
            }
            // Home phone uses Phone3 and forces layout02 visible in both the masked and the empty
            // case.
            if (jiatingdianhua == 0) {
                txtPhone3.setText("************");
                layout02.setVisibility(View.VISIBLE);
                imgphoneip3.setVisibility(View.INVISIBLE);
                imgphone3.setVisibility(View.INVISIBLE);
                imgphonemessage3.setVisibility(View.INVISIBLE);
            } else {
                if (TextUtils.isEmpty(userInfor.Phone3)) {
                    layout02.setVisibility(View.VISIBLE);
                    txtPhone3.setText("未填写");
                    imgphoneip3.setVisibility(View.INVISIBLE);
                    imgphone3.setVisibility(View.INVISIBLE);
                    imgphonemessage3.setVisibility(View.INVISIBLE);
                } else {
                    txtPhone3.setText(userInfor.Phone3);
                }
            }
        }
        //判断是否删除
        if (userInfor.Deleted == 1) {
            // A profile with Deleted == 1 keeps its name but gets a deleted marker appended.
            TxtName.setText(userInfor.Name + "(已删除)");
        } else {
            TxtName.setText(userInfor.Name);
        }

        // With a known department, the full department path and the job for that department are
        // shown. Job strings longer than 9 characters are cut to 9 plus "...", e.g. an
        // 11-character job keeps its first 9 characters followed by "...".
        if (deptId > 0) {
            txtPostion.setText(mQihuaJni.GetDepartmentDisplayAll(deptId));
            String machine_name = dbSevice.getUserJob(userInfor.UserID, deptId);
            if (machine_name.length() > 9) {
                String prefix = machine_name.substring(0, 9);
                txtPost.setText(prefix + "...");
            } else {
                txtPost.setText(machine_name);

            }
        } else {
            // Without a department id, all of the user's departments are shown and the profile's
            // own Position is truncated with the same 9-character rule.
            txtPostion.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
            if (userInfor.Position.length() > 9) {
                String prefix = userInfor.Position.substring(0, 9);
                txtPost.setText(prefix + "...");
            } else {
                txtPost.setText(userInfor.Position);

            }
        }


        // The icon path is appended to the server URL that getSeverUrl picks for it. Loading
        // through the application instance ties the request to the app's lifecycle rather than
        // this activity, with the default icon as placeholder and a circular crop.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(imgHead);
        // Chat stays hidden for self-view, for userstate 1 and for confidential profiles;
        // userstate is a boxed value, hence the null check before comparing.
        if (mUserInfor != null && userInfor != null) {
            if (mUserInfor.Account.equals(userInfor.Account)) {
                btnSend.setVisibility(View.GONE);
            }
            if (userInfor != null && userInfor.userstate != null && userInfor.userstate == 1) {
                btnSend.setVisibility(View.GONE);
            }
            //判断此人是不是自己
            if (userInfor.Account.equals(mUserInfor.Account)) {
                btnSend.setVisibility(View.GONE);
            }
            if (userInfor.SeeFlag == 0) {
                btnSend.setVisibility(View.GONE);

            }

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Visibility flags cached by initData; 0 means hidden. All start at 0 until initData runs.
     */
    int bangongdianhua;
    int jiatingdianhua;
    int youjian;
    int shouji1;
    int shouji2;
    /**
     * Polling interval in milliseconds between call-state checks after dialling.
     */
    private static final int checkCallTimeOut = 100;
    int phoneExt;

    /**
     * 拨号后开始检测通话状态，超时仍未拨出时提示检查拨打电话权限
     */
    public void testCall() {
        try {
            // Pending checks from an earlier dial are dropped, so only one polling chain runs at a
            // time and time1 restarts from this call.
            handler.removeCallbacksAndMessages(null);
            time1 = System.currentTimeMillis();
            // The first check runs 100 ms after dialling; handler then keeps rescheduling itself
            // until the state changes or the time limit passes.
            handler.sendEmptyMessageDelayed(0, checkCallTimeOut);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Shared between the listener thread, handler and destoryTelePhoneListener; handler stops
     * polling once it is nulled.
     */
    TelephonyManager tm;
    Thread listenThread = null;
    Looper sonThreadlooper;
    PhoneStateListener listener;

    /**
     * 创建监听通话状态的线程
     */
    public void listenPhoneState() {
        // A dedicated thread with its own Looper: the PhoneStateListener is built on it, so its
        // callbacks are delivered on this thread instead of the main one.
        listenThread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                sonThreadlooper = Looper.myLooper();
                tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                //可以注册一个PhoneStateListener来接收系统电话的状态
                listener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        MLog.i("tag", "state: " + state + " incomingNumber:" + incomingNumber);
                        //通话或响铃时停止handler
                        if (state != TelephonyManager.CALL_STATE_IDLE ) {
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                };
                // Registers for call-state changes only; the listener is unregistered in
                // destoryTelePhoneListener with a mask of 0.
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                // Blocks this thread running its message loop until destoryTelePhoneListener quits
                // sonThreadlooper.
                Looper.loop();
            }
        });
        listenThread.start();

    }

    /**
     * callState holds the last value read by handler; time1 is the dial timestamp from testCall;
     * checkMilliseconds is the 1000 ms idle limit before the warning toast.
     */
    int callState = 0;
    long time1 = 0L;
    int checkMilliseconds = 1000; //1000毫秒
    /**
     * 页面销毁时注销通话状态监听，释放资源
     */
    public void destoryTelePhoneListener() {
        // Steps run in order: stop listening, end the looper thread, then drop the polling
        // handler. Each step is guarded so one failure does not block the rest.
        try {
            if (tm != null) {
                // A mask of 0 stops all callbacks to listener.
                tm.listen(listener, 0);
                tm = null;
            }
            if (listenThread != null && listenThread.isAlive()) {
                if (sonThreadlooper != null) {
                    try {
                        // Quitting the looper lets Looper.loop return, so the listener thread's
                        // run method ends.
                        sonThreadlooper.quit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sonThreadlooper = null;
            }
            handler.removeCallbacksAndMessages(null);
            // Later code that reaches handler after this point must cope with null; the receiver
            // is unregistered afterwards in onDestroy.
            handler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for any outgoing call on the device while registered, not only ones started
            // from this screen.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                MLog.i("tag", "receiver: ");
                handler.removeCallbacksAndMessages(null);
            }
        }

    };


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Each message is one poll: it reads the current call state and either reschedules itself,
     * warns, or stops.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (tm != null) {
                    long time2 = System.currentTimeMillis();
                    callState = tm.getCallState();
                    // Trace: dial at time1 = T, with checks at T+100, T+200 and so on. While the
                    // phone stays idle and no more than 1000 ms have passed, another check is
                    // queued. The first idle check past 1000 ms (about T+1100) shows the toast and
                    // schedules nothing further.
                    if (callState == TelephonyManager.CALL_STATE_IDLE) {
                        if ((time2 - time1) > checkMilliseconds) {
                            showToast("请确认是否已经开启拨打电话权限");
                        } else {
                            handler.sendEmptyMessageDelayed(0, checkCallTimeOut);
                        }
                    } else {
                        handler.removeCallbacksAndMessages(null);            //停止检测
                    }
                } else {
                    handler.removeCallbacksAndMessages(null);            //停止检测
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_email:
            case R.id.email:
                // Mail is offered only when an address exists and the email flag from initData is
                // set; a confidential profile has the flag forced to 0.
                if (TextUtils.isEmpty(userInfor.Email) || youjian == 0) {
                    return;
                }
                Intent data = new Intent(Intent.ACTION_SENDTO);
                // The address must be in the data URI as mailto: so ACTION_SENDTO resolves only to
                // email apps.
                data.setData(Uri.parse("mailto:"+userInfor.Email));//需使用mailto格式
                data.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
                data.putExtra(Intent.EXTRA_TEXT, "请输入内容");
                try {
                    // With no app able to take the intent, startActivity throws and the toast
                    // below is shown instead.
                    startActivity(data);
                } catch (Exception e) {
                    Toast.makeText(this, "系统中未找到邮件软件，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnSend:
                // This value is only logged; the check below calls AuthServiceCreate(1) again.
                int daodishiji = mQihuaJni.AuthServiceCreate(1);   //判断此人是否有权限
                MLog.i("aaa","daodishiji ==="+daodishiji);
                // Chat needs service 1 both supported and authorized; either returning 0 shows the
                // prompt and stops.
                if (mQihuaJni.SupportService(1) == 0 || mQihuaJni.AuthServiceCreate(1) == 0) {
                    alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isLeft) {
                        }
                    }, this);
                    return;
                }
                // Chat is refused when the mobile is empty or hidden, re-querying PhoneVisible
                // instead of using the cached shouji1.
                if (userInfor == null || TextUtils.isEmpty(userInfor.Mobile)
                        || mQihuaJni.PhoneVisible(userInfor.UserID, MobileVisible) == 0) {
                    showToast(userInfor.Name+"的联系方式保密，不能发起聊天。");
                    return;
                }

                Intent intent = new Intent(UserInforAcitvity.this, ChatMessageAcivity.class);
                // CLEAR_TOP reuses an existing chat screen in the task and closes activities above
                // it rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("User", userInfor);
                startActivity(intent);
                break;
            case R.id.txtExtension://手机电话拨打
            case R.id.imgphone0:
                // Dialling requires the profile not to be confidential, a non-empty number and a
                // fresh PhoneVisible result of exactly 1; the same pattern repeats for each of the
                // four numbers.
                if (userInfor.SeeFlag != 0 && !TextUtils.isEmpty(userInfor.Mobile) && mQihuaJni.PhoneVisible(userInfor.UserID, MobileVisible) == 1) {
                    makeCall(userInfor.Mobile);
                }
                break;
            case R.id.txtWorkPhone1://手机2
            case R.id.imgphone1:
                if (userInfor.SeeFlag != 0 && !TextUtils.isEmpty(userInfor.Phone1) && mQihuaJni.PhoneVisible(userInfor.UserID, phone2Visible) == 1) {
                    makeCall(userInfor.Phone1);
                }
                break;
            case R.id.txtWorkPhone2://办公电话
            case R.id.imgphone2:
                if (userInfor.SeeFlag != 0 && !TextUtils.isEmpty(userInfor.Phone2) && mQihuaJni.PhoneVisible(userInfor.UserID, workPhoneVisible) == 1) {
                    makeCall(userInfor.Phone2);
                }
                break;
            case R.id.txtWorkPhone3://家庭电话
            case R.id.imgphone3:
                if (userInfor.SeeFlag != 0 && !TextUtils.isEmpty(userInfor.Phone3) && mQihuaJni.PhoneVisible(userInfor.UserID, familyPhoneVisible) == 1) {
                    makeCall(userInfor.Phone3);
                }
                break;
            case R.id.imgphoneip0://网络电话拨打
                // Network calling needs service 6; the TongHuaActivity screen opens only when
                // ConUtil.isShowDialog returns true for the mobile.
                if(mQihuaJni.SupportService(6) == 0){
                    alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isLeft) {
                        }
                    }, this);
                    return;
                }
                if(ConUtil.isShowDialog(this, userInfor.Mobile)){
                    Intent startintent = new Intent(UserInforAcitvity.this, TongHuaActivity.class);
                    startintent.putExtra("user", userInfor);
                    startActivity(startintent);
                }
                break;
            case R.id.imgphonemessage0://短信
                // Opens the SMS app addressed to the number; values of one character or less are
                // ignored.
                if (userInfor.Mobile != null && userInfor.Mobile.length() > 1) {
                    Uri uri = Uri.parse("smsto:" + userInfor.Mobile);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(it);
                }
                break;
            case R.id.imgphonemessage1:
                if (userInfor.Phone1 != null && userInfor.Phone1.length() > 1) {
                    Uri uri = Uri.parse("smsto:" + userInfor.Phone1);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(it);
                }
                break;
            case R.id.imgphonemessage2:
                if (userInfor.Phone2 != null && userInfor.Phone2.length() > 1) {
                    Uri uri = Uri.parse("smsto:" + userInfor.Phone2);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(it);
                }
                break;
            case R.id.imgphonemessage3:
                if (userInfor.Phone3 != null && userInfor.Phone3.length() > 1) {
                    Uri uri = Uri.parse("smsto:" + userInfor.Phone3);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(it);
                }
                break;
            case R.id.imgHead:
                if (userInfor != null && userInfor.user_icon != null) {
                    Intent it = new Intent(this, browPhotoAcitivity.class);
                    // The large icon is preferred when it is non-empty; otherwise the small one is
                    // passed as "Url".
                    if (userInfor.user_bigicon != null && !userInfor.user_bigicon.equals("")) {
                        it.putExtra("Url", userInfor.user_bigicon);
                    } else {
                        it.putExtra("Url", userInfor.user_icon);
                    }
                    Log.d("test", userInfor.user_icon);
                    it.putExtra("photo_Tag", userInfor);
                    it.putExtra("defaultIcon", R.drawable.moren_icon);
                    startActivity(it);
                }
                break;
            case R.id.title_bar_record:
                    // Offers to create or update a phone contact from this profile.
                    checkSavePhoneNumber();
                break;
        }
    }

    /**
     * 拨打电话，支持网络拨打时弹出拨打方式选择（暂时没有使用）
     * @param viewId
     * @param phone
     */
    private void callPhone(int viewId, final String phone) {

        // Without service 6 it dials directly, with the same permission-timeout polling as
        // makeCall; otherwise it asks the user to pick network or phone dialling.
        if (mQihuaJni.SupportService(6) == 0) {
            try {
                testCall();
                Intent intent = new Intent();
                // ACTION_CALL dials immediately and needs the CALL_PHONE permission, so a refusal
                // arrives here as SecurityException.
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            } catch (SecurityException e) {
                Toast.makeText(this, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (Throwable e) {
            }
        } else {
            ListPopup popup = new ListPopup(this);
            List<String> strings = new ArrayList<>();
            strings.add("网络拨打");
            strings.add("手机拨打");
            // The popup anchors to the tapped view and carries the number inside MyListpop.
            popup.show(findViewById(viewId), strings, new MyListpop(phone));
        }

    }
    /**
     * Popup listener for callPhone that keeps the number to dial; index 0 is network call and 1 is
     * phone call, matching the list order.
     */
    class MyListpop implements ListPopup.ClickItemListener {
        private String phone;

        public MyListpop( String phone) {
            this.phone = phone;
        }

        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                            netCall();
                    break;
                case 1:
                            // Phone dialling first records the call through WriteCall on a
                            // background thread, then dials on the current thread like makeCall.
                            new Thread() {
                                @Override
                                public void run() {
                                    if (userInfor != null) {
                                        mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, phone);
                                    }
                                }
                            }.start();
                            try {
                            testCall();
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CALL");
                            intent.setData(Uri.parse("tel:" + phone));
                            startActivity(intent);
                            } catch (SecurityException e) {
                                Toast.makeText(UserInforAcitvity.this, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                    break;
            }
        }
        /**
         * Network call checks run in order: service 6 supported, service 6 authorized, not calling
         * oneself, ConUtil.isShowDialog true, and audio recording available. Only when all pass
         * does TongHuaActivity open.
         */
        private void netCall() {
            if (mQihuaJni.SupportService(6) == 0) {
                                    new UIAlertView().show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                                        @Override
                                        public void onCallBack(boolean isLeft) {
                                        }
                                    }, UserInforAcitvity.this);
            } else {
                if (mQihuaJni.AuthServiceCreate(6) == 0) {        //拨打联系人
                    showToast("没有拨打权限");
                    return;
                }
                // Comparing accounts against the signed-in user blocks a network call to oneself.
                if (!QIhuaAPP.getUserInfor(UserInforAcitvity.this).Account.equals(userInfor.Account)) {
                    if (ConUtil.isShowDialog(UserInforAcitvity.this, userInfor.Mobile)) {
                        // Audio availability is tested before the call screen opens, so a missing
                        // recording permission stops here with a toast.
                        if (WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance()) == false) {
                            ConUtil.showToast(UserInforAcitvity.this, "请确认录音权限是否已经打开");
                        } else {
                            Intent intent1 = new Intent(UserInforAcitvity.this, TongHuaActivity.class);
                            intent1.putExtra("user", userInfor);
                            startActivity(intent1);
                        }
                    }
                } else {
                    ConUtil.showToast(UserInforAcitvity.this, "自己不能给自己拨电话");
                }
            }
        }
    }
    /**
     * Records the call through WriteCall on a background thread, then starts the
     * permission-timeout polling before dialling with ACTION_CALL.
     */
    private void makeCall(final String phone) {
        new Thread() {
            @Override
            public void run() {
                // userInfor is read when the thread runs, not when it is started.
                if (userInfor != null) {
                    mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, phone);
                }
            }
        }.start();
        try {
            // Polling starts before startActivity, so a dial that the system blocks without
            // throwing still ends in the timeout toast.
            testCall();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(this, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void HanderRecvMsg(int i, int extra1, int extra2, String str1, String str2,
                              String str) {
        // Passes received messages straight to the base class; this screen adds no handling of its
        // own.
        super.HanderRecvMsg(i, extra1, extra2, str1, str2, str);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The listener is torn down before the receiver is unregistered. If onCreate finished
            // early, the receiver was never registered and unregisterReceiver throws
            // IllegalArgumentException, which this catch absorbs.
            destoryTelePhoneListener();
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
