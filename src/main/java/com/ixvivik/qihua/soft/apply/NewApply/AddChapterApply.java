/*
 * Screen for composing a seal-use application that fills one flow object (yqflowInfo) from the
 * form and hands it to the native layer to send or to save as a draft. onCreate runs init,
 * initView and setView in that order: init prepares the flow object, a snapshot of it and the
 * executor, initView wires the widgets, and setView fills them from the flow object. Attachment,
 * approver and executor choices come back through onActivityResult and update yqflowInfo and its
 * views. setFlow copies the form into yqflowInfo before any send or draft save. HanderRecvMsg
 * handles the native reply, shows the outcome and, on success, moves on to the applications list.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.AddApprovePsAdapter;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyGridView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用章申请类型
 */
public class AddChapterApply extends BaseActivity implements View.OnClickListener{

    private RelativeLayout titleLeft, titleRight, rl_vehicle_parent_type, apply_attachment_layout,rl_file;
    private TextView titlecontext, tvRight,userDeptTv,tv_vehicle_type,tv_file_name,tv_file_count, approve_instructions;
    private RelativeLayout inform_parent2;
    private ImageView inform_imgHead,inform_imgHead2, photoPop,file_image,imageView_close;
    private TextView inform_imgName,inform_imgName2;
    private SwitchButton check_urgent;
    private AddApprovePsAdapter adapter_add;
    private EditText edit_content;
    private ClearEditText edit_person_count;
    private MyGridView gridView_approve;
    /**
     * The approvers shown in the grid; this same list is passed to the adapter, so setApprovalView
     * clears and refills it instead of replacing it.
     */
    private ArrayList<UserInfor> approvalUsers = new ArrayList<>();

    /**
     * The flow being edited; widget values reach it only through setFlow, so its reason, count and
     * urgency fields lag the form until submit or back.
     */
    private YqflowInfo yqflowInfo;
    private List<FlowType> flowTypes = new ArrayList<>();
    /**
     * Flow type code used for the subtype list, the flow manager lookup, the stored common
     * approvers, the instruction URL and the flowtype sent to the native layer.
     */
    private final int FLOW_TYPE = 2;

    /**
     * Request codes that onActivityResult uses to tell results apart; each value must stay
     * distinct.
     */
    private static final int REQUEST_CODE_CHOOSE_APPROVAL = 101;
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;
    private static final int REQUEST_CODE_ATTACHMENT_IMAGE = 202;
    private static final int REQUEST_CODE_ATTACHMENT_CAMERA = 203;
    private static final int REQUEST_CODE_CHOOSE_EXE = 204;

    /**
     * Target file for the camera capture; it is set just before the camera starts and checked for
     * existence when the result returns.
     */
    private String CAMERA_ATTACHMENT_PATH = "";
    private String tempCameraFileName;
    /**
     * Snapshot from generateTempFlow that setDraft compares against, so a draft is only offered
     * when something changed; setApprovalView also writes default approvers into it so the form
     * and the snapshot start with the same approvers.
     */
    private YqflowInfo tempYqflowInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_chapter_apply);
        init();
        initView();
        setView();
    }

    /**
     * yqflowInfo must be non-null before generateTempFlow runs, so a missing intent extra is
     * replaced with a new YqflowInfo first.
     */
    private void init() {
        yqflowInfo = (YqflowInfo) getIntent().getSerializableExtra("YqflowInfo");
        File file = new File(Constent.FLOW_ATTACHMENT_PATH);
        // Creates the attachment directory when it is missing or when a plain file sits at that
        // path, so the camera has somewhere to write its output.
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
        }
        if (yqflowInfo == null) {
            yqflowInfo = new YqflowInfo();
        }
        tempYqflowInfo = yqflowInfo.generateTempFlow();

        // The subtypes for FLOW_TYPE; the type popup lists them in this order, so a popup index is
        // used directly as an index into this list.
        flowTypes = dbSevice.getFlowSubtypeByType(FLOW_TYPE);

        // The executor defaults to the first flow manager. A result of 0 keeps a stored executor,
        // or else becomes "0", which isHasEmptyParam treats as no executor chosen.
        int exeUserID = mQihuaJni.GetFlowManager(FLOW_TYPE, 0);
        if (exeUserID != 0 || TextUtils.isEmpty(yqflowInfo.exeuser)) {
            yqflowInfo.exeuser = exeUserID + "";
        }
    }

    private void initView() {
        configTitle();

        userDeptTv = (TextView) findViewById(R.id.user_dept_tv);
        rl_vehicle_parent_type = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_type);
        tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
        rl_vehicle_parent_type.setOnClickListener(this);
        edit_person_count = (ClearEditText) findViewById(R.id.edit_person_count);
        edit_content = (EditText) findViewById(R.id.edit_content);
        apply_attachment_layout = (RelativeLayout) findViewById(R.id.apply_attachment_layout);
        rl_file = (RelativeLayout) findViewById(R.id.rl_file);
        file_image = (ImageView) findViewById(R.id.file_image);
        imageView_close = (ImageView) findViewById(R.id.imageView_close);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_count = (TextView) findViewById(R.id.tv_file_count);
        file_image.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        photoPop = (ImageView) findViewById(R.id.photoPop);
        photoPop.setOnClickListener(this);
        approve_instructions = (TextView) findViewById(R.id.approve_instructions);
        approve_instructions.setOnClickListener(this);
        gridView_approve = (MyGridView) findViewById(R.id.gridView_approve);
        adapter_add = new AddApprovePsAdapter(this, approvalUsers);
        gridView_approve.setAdapter(adapter_add);
        gridView_approve.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size falls just past the last approver and is
                // treated as the add cell, which opens the single-user chooser; taps on approver
                // cells do nothing here.
                if (position == approvalUsers.size()) {
                    Intent intent = new Intent(AddChapterApply.this, ChooseSingleUserActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_APPROVAL);
                }
            }
        });

        inform_imgHead = (ImageView) findViewById(R.id.inform_imgHead);
        inform_imgName = (TextView) findViewById(R.id.inform_imgName);
        inform_parent2 = (RelativeLayout) findViewById(R.id.inform_parent2);
        inform_imgHead2 = (ImageView) findViewById(R.id.inform_imgHead2);
        inform_imgName2 = (TextView) findViewById(R.id.inform_imgName2);

        // The urgency switch; setFlow turns its state into isFast 1 or 0, and setView turns it on
        // when a loaded flow has isFast 1.
        check_urgent = (SwitchButton) findViewById(R.id.sfjtBtn);
        check_urgent.setOnClickListener(this);

        inform_imgHead.setOnClickListener(this);
        inform_imgHead2.setOnClickListener(this);
    }

    /**
     * Title bar: the left area goes through setDraft, like the back key, and the right area
     * submits through createFlow.
     */
    private void configTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("提交");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("新建用章申请");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    /**
     * Fills every widget from yqflowInfo, so a flow passed in through the intent reopens with its
     * saved values.
     */
    private void setView() {
        String userDeptStr = dbSevice.getUserDeptStrDisplay(QIhuaAPP.getUserID());
        userDeptTv.setText(userDeptStr);

        setExeUserView();

        // The type label is set only when sealType matches a known subtype; otherwise it stays
        // empty, and isHasEmptyParam then asks for a type.
        if (!TextUtils.isEmpty(getFlowTypeName(yqflowInfo.sealType))) {
            tv_vehicle_type.setText(getFlowTypeName(yqflowInfo.sealType));
        }

        // A count of 0 means not set, so the field stays empty; isHasEmptyParam also rejects 0.
        if (yqflowInfo.sealCount != 0) {
            edit_person_count.setText(yqflowInfo.sealCount + "");
        }

        edit_content.setText(yqflowInfo.reason);

        setAttachmentView();

        setApprovalView(yqflowInfo.approvalUsers);

        if (yqflowInfo.isFast == 1) {
            check_urgent.setChecked(true);
        }
    }

    /**
     * The main executor comes from yqflowInfo.exeuser, with empty read as 0, and the delegate from
     * flow manager index 1. When a lookup returns null the views stay as they were, and this
     * method shows the delegate row but never hides it.
     */
    private void setExeUserView() {
        // Integer.valueOf throws NumberFormatException if exeuser is not numeric; every assignment
        // shown here stores a number converted to a string.
        int exeUserID = TextUtils.isEmpty(yqflowInfo.exeuser) ? 0 : Integer.valueOf(yqflowInfo.exeuser);
        int exeUserID2 = mQihuaJni.GetFlowManager(FLOW_TYPE, 1);

        UserInfor exeUser = dbSevice.getUserInfor(Integer.valueOf(exeUserID));
        UserInfor exeDelegateUser = dbSevice.getUserInfor(Integer.valueOf(exeUserID2));

        if (exeUser != null) {
            inform_imgName.setText(exeUser.Name);
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(exeUser.user_icon) + exeUser.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(inform_imgHead);
        }

        if (exeDelegateUser != null) {
            inform_parent2.setVisibility(View.VISIBLE);
            inform_imgName2.setText(exeDelegateUser.Name + "(可代办)");
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(exeDelegateUser.user_icon) + exeDelegateUser.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(inform_imgHead2);
        }
    }

    /**
     * users is a comma-separated ID string such as "12,34". When it is empty, the stored common
     * approvers for this type are used instead. IDs with no local user are dropped, then the
     * shared list is refilled and the grid is notified.
     */
    private void setApprovalView(String users) {
        if (TextUtils.isEmpty(users)) {
            users = FlowUtils.getCommonApprovalUsers(FLOW_TYPE);
            tempYqflowInfo.approvalUsers = users;
        }

        ArrayList<UserInfor> approvalUserList = new ArrayList<>();
        if (!TextUtils.isEmpty(users)) {
            String userArray[] = users.split(",");
            for (String userId : userArray) {
                // Each piece goes through Integer.valueOf, so a blank piece, as in "12,,34", would
                // throw instead of being skipped.
                UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(userId));
                if (userInfor != null) {
                    approvalUserList.add(userInfor);
                }
            }
        }
        approvalUsers.clear();
        approvalUsers.addAll(approvalUserList);
        adapter_add.notifyDataSetChanged();
    }

    /**
     * Linear search where the first subtype match wins; it returns "" when nothing matches, and
     * callers treat that as no type selected.
     */
    private String getFlowTypeName(int subTypeCode){
        for (FlowType type : flowTypes) {
            if (type.subtype == subTypeCode) {
                return type.name;
            }
        }
        return "";
    }

    private void setAttachmentView() {
        if (!TextUtils.isEmpty(yqflowInfo.localDocFile) && new File(yqflowInfo.localDocFile).exists()) {
            apply_attachment_layout.setVisibility(View.GONE);
            rl_file.setVisibility(View.VISIBLE);
            if(StringUtils.isphoto(yqflowInfo.localDocFile)) {
                Glide.with(QIhuaAPP.getInstance()).load("file://"+yqflowInfo.localDocFile).placeholder(R.drawable.item_photo_false).into(file_image);
                tv_file_name.setVisibility(View.GONE);
                tv_file_count.setVisibility(View.GONE);
            }
            else {
                File file = new File(yqflowInfo.localDocFile);
                Utility.setFujianIcon(file_image, yqflowInfo.localDocFile);
                tv_file_name.setVisibility(View.VISIBLE);
                tv_file_count.setVisibility(View.VISIBLE);
                tv_file_name.setText(file.getName());
                tv_file_count.setText(Utility.formatThemeSize(file.length()) + "");
            }
        }
        else {
            rl_file.setVisibility(View.GONE);
            apply_attachment_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                setDraft();
                break;
            case R.id.title_layout_rightRel:
                createFlow();
                break;
            case R.id.photoPop:
                showActionSheet(v);
                break;
            case R.id.imageView_close:
                clearAttachmentFile();
                break;
            case R.id.file_image:
                openAttachment();
                break;
            case R.id.rl_file:
                Utility.OpenFile(yqflowInfo.localDocFile,this);
                break;
            case R.id.rl_vehicle_parent_type:
                selectUserCarType();
                break;
            case R.id.inform_imgHead:
                chooseExeUser();
                break;
            // Opens the instruction page whose URL is stored for this flow type in
            // WebViewActivity, using the extras that screen reads for the URL, the title and the
            // page kind.
            case R.id.approve_instructions:
                String url = dbSevice.getFlowInstructionUrl(FLOW_TYPE);
                startActivity(new Intent(AddChapterApply.this, WebViewActivity.class).putExtra("key_intowebviewpage", url).putExtra("key_webviewpagetitle", "审批说明").putExtra("titleType", "flow_instruction"));
                break;
            default:
                break;
        }
    }

    private void openAttachment() {
        if(StringUtils.isphoto(yqflowInfo.localDocFile)) {
            Intent intent=new Intent(this,browPhotoAcitivity.class);
            intent.putExtra("Url", "file://"+yqflowInfo.localDocFile);
            startActivity(intent);
        }
        else{
            Utility.OpenFile(yqflowInfo.localDocFile,this);
        }
    }

    /**
     * The executor can be picked by hand only when no flow manager is configured (GetFlowManager
     * returns 0); otherwise the executor stays the manager that init stored.
     */
    private void chooseExeUser() {
        int exeUserID = mQihuaJni.GetFlowManager(FLOW_TYPE, 0);
        if(exeUserID == 0) {
            Intent intent = new Intent(this, ChooseSingleUserActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXE);
        }
    }

    /**
     * Opens the current attachment in the photo viewer, in the same way as the photo branch of
     * openAttachment.
     */
    private void switchToBrowsePhoto(){
        Intent intent=new Intent(this,browPhotoAcitivity.class);
        intent.putExtra("Url", "file://"+yqflowInfo.localDocFile);
        startActivity(intent);
    }

    /**
     * An empty path makes setAttachmentView show the add layout again and makes sendFlow skip the
     * attachment parameter.
     */
    private void clearAttachmentFile() {
        yqflowInfo.localDocFile = "";
        setAttachmentView();
    }

    /**
     * Names are added in flowTypes order, so the index the popup reports matches the position in
     * flowTypes.
     */
    private void selectUserCarType() {
        ListPopup popup = new ListPopup(this);
        List<String> nameList = new ArrayList<>();
        for (FlowType type : flowTypes) {
            nameList.add(type.name);
        }
        popup.show(rl_vehicle_parent_type, nameList, userCarTypeListener);
    }

    /**
     * Sets both the label and sealType from the chosen subtype; isHasEmptyParam checks the label
     * text, while sendFlow sends sealType.
     */
    private ListPopup.ClickItemListener userCarTypeListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int viewId) {
            tv_vehicle_type.setText(flowTypes.get(viewId).name);
            yqflowInfo.sealType = flowTypes.get(viewId).subtype;
        }
    };

    /**
     * setFlow(0) runs first so validation sees the current form values. Sending happens only after
     * the user confirms, and the outcome arrives later in HanderRecvMsg, which also closes the
     * loading dialog.
     */
    private void createFlow() {
        setFlow(0);
        if (!isHasEmptyParam()) {
            new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean OK) {
                    if (OK) {
                        showLoadingDialog("发送中...");
                        sendFlow();
                    }
                }
            }, this);
        }
    }

    /**
     * Used for both sends and draft saves, which differ only in draftFlag. The native flow is
     * created first, then its parameters are set on the returned id (file parameter 1 only when a
     * path exists; integer parameters 10 and 11 for seal type and count), and only then is
     * SendFlow called.
     */
    private void sendFlow() {
        int seeId =  mQihuaJni.CreateFlow(yqflowInfo.flowtype, yqflowInfo.reason, yqflowInfo.approvalUsers, yqflowInfo.exeuser, yqflowInfo.isFast, yqflowInfo.draftFlag);

        if (!TextUtils.isEmpty(yqflowInfo.localDocFile)) {
            mQihuaJni.SetFlowParam(seeId, 1, yqflowInfo.localDocFile);
        }
        mQihuaJni.SetFlowIntParam(seeId, 10, yqflowInfo.sealType);
        mQihuaJni.SetFlowIntParam(seeId, 11, yqflowInfo.sealCount);
        mQihuaJni.SendFlow(seeId);
    }

    /**
     * Copies the form into yqflowInfo; an empty count becomes 0, and non-numeric text would make
     * Integer.valueOf throw. The approvers are saved as the common approvers for this type on
     * every call, including draft saves and sends that later fail validation.
     */
    private void setFlow(int isDraft) {
        yqflowInfo.flowtype = FLOW_TYPE;
        yqflowInfo.reason = edit_content.getText().toString();
        yqflowInfo.approvalUsers = getApprovalUsers();
        yqflowInfo.isFast = check_urgent.isChecked() ? 1 : 0;
        String sealCount = edit_person_count.getText().toString();
        yqflowInfo.sealCount = TextUtils.isEmpty(sealCount) ? 0 : Integer.valueOf(sealCount);
        yqflowInfo.draftFlag = isDraft;
        FlowUtils.saveCommonApprovalUsers(FLOW_TYPE,yqflowInfo.approvalUsers);
    }

    /**
     * Builds ",12,34" and then drops the leading comma, giving "12,34", the format setApprovalView
     * parses; an empty list gives "".
     */
    private String getApprovalUsers() {
        String result = "";
        if (approvalUsers == null || approvalUsers.size() <= 0) {
            return result;
        }

        int count = approvalUsers.size();
        for (int i = 0; i < count; i++) {
            result += "," + approvalUsers.get(i).UserID;
        }
        result = result.substring(1);

        return result;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a message and returns
     * true: network, type label, count, reason, approvers, executor. For example, the reason "a"
     * passes the emptiness check but fails the length check with the second reason message. An
     * executor of "0" counts as not chosen.
     */
    private boolean isHasEmptyParam() {
        if (!ConUtil.isConn(this)) {
            showToast("请检查网络");
            return true;
        }

        if (TextUtils.isEmpty(tv_vehicle_type.getText())) {
            Toast.makeText(this, "请选择用章类型", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (yqflowInfo.sealCount == 0) {
            Toast.makeText(this, "用章数不能为空", Toast.LENGTH_SHORT).show();
            return true;

        }

        if (TextUtils.isEmpty(yqflowInfo.reason)) {
            showToast("请填写申请事由，至少2个字");
            return true;
        }

        else if (yqflowInfo.reason.length() < 2) {
            showToast("申请事由至少2个字");
            return true;
        }

        else if (approvalUsers.size() == 0) {
            showToast("审批人不能为空");
            return true;
        }


        if (TextUtils.isEmpty(yqflowInfo.exeuser)||yqflowInfo.exeuser.equals("0")) {
            showToast("请选择知会人");
            return true;
        }
        return false;
    }

    /**
     * Reached from the left title area and the back key. Draft saving skips isHasEmptyParam. If
     * the flow differs from the snapshot, confirming saves through sendFlow and cancelling closes
     * without saving; if nothing changed, the screen closes at once.
     */
    private void setDraft() {
        setFlow(1);
        if (yqflowInfo.isChanged(tempYqflowInfo)) {
            new UIAlertView().show("提示", "申请未提交，是否保存草稿？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean OK) {
                    if (OK) {
                        showLoadingDialog("正在保存...");
                        sendFlow();
                    } else {
                        finish();
                    }
                }
            }, this);
        } else {
            finish();
        }
    }

    /**
     * The keyboard is hidden first so it does not cover the popup. The three options are added in
     * the order of the listener cases: 0 album, 1 camera, 2 local file.
     */
    private void showActionSheet(View view) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        final ListPopup popup = new ListPopup(this);
        List plateNumberList = new ArrayList<String>();
        plateNumberList.add("相册");
        plateNumberList.add("拍照");
        plateNumberList.add("本地文件");
        popup.show(findViewById(R.id.photoPop), plateNumberList, listener);
    }

    /**
     * Each option starts a different picker whose result comes back under its own request code.
     */
    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int viewId) {
            switch (viewId) {
                case 0: {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_IMAGE);
                }
                break;
                case 1: {
                    // If the camera is unavailable the tap is ignored and no path is reserved.
                    if(!CameraUtil.isCameraEnable()){
                        return;
                    }
                    Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                    // A timestamped name under the attachment directory, for example
                    // attachment_<millis>.jpg; the directory constant is joined to it with no
                    // separator added.
                    CAMERA_ATTACHMENT_PATH = Constent.FLOW_ATTACHMENT_PATH + "attachment_" + System.currentTimeMillis() + ".jpg";
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA_ATTACHMENT_PATH)));
                    startActivityForResult(intent1, REQUEST_CODE_ATTACHMENT_CAMERA);

                }
                break;

                case 2: {
                    Intent intent = new Intent(AddChapterApply.this, FileChooserManageActivity.class);
                    intent.putExtra("type", "attachment");
                    startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
                }
            }
        }
    };

    /**
     * Each request code is handled in its own block. resultCode is checked only for the file
     * chooser; the image and approver blocks rely on data being present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_ATTACHMENT_IMAGE) {

            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            String fileUri = uri.toString();
            if (fileUri.startsWith("file:///")) {
                yqflowInfo.localDocFile = fileUri.substring(7);
            } else {
                yqflowInfo.localDocFile = Utility.getRealPathFromUri(QIhuaAPP.getInstance(), uri);
            }
            setAttachmentView();
        }

        // resultCode is not checked. The path is taken only if the camera actually wrote a file
        // there.
        if (requestCode == REQUEST_CODE_ATTACHMENT_CAMERA && new File(CAMERA_ATTACHMENT_PATH).exists()) {
            yqflowInfo.localDocFile = CAMERA_ATTACHMENT_PATH;
            setAttachmentView();
        }

        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == RESULT_OK || resultCode == 10010)) {
            String fileName = "";
            try {
                if (resultCode == 10010) {
                    if (data != null) {
                        Document document = (Document) data.getSerializableExtra("file");
                        fileName = document.filePath;
                    }
                } else {
                    String uriStr = data.getData().toString().substring(7);
                    fileName = Uri.decode(uriStr);
                }
            } catch (Exception e) {
                // unreadable result: keep the empty path
            }
            yqflowInfo.localDocFile = fileName;
            // File.length() is also 0 for a missing file, so an empty or unreadable path is
            // cleared here with the size message and the view is left as it was.
            File file = new File(yqflowInfo.localDocFile);
            if (file.length() == 0) {
                Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                yqflowInfo.localDocFile = "";
                return;
            }
            setAttachmentView();
        }

        // Rejects the current user and any UserID already in the list; otherwise the user is
        // appended to the shared list and the grid is redrawn.
        if (requestCode == REQUEST_CODE_CHOOSE_APPROVAL) {
            if (data == null || data.getSerializableExtra("user") == null) {
                return;
            }
            UserInfor user = (UserInfor) data.getSerializableExtra("user");
            if (user.UserID == mQihuaJni.GetUserID()) {
                showToast("审批人不能选择自己");
                return;
            }

            for (UserInfor infor : approvalUsers) {
                if (infor.UserID == user.UserID) {
                    showToast("审批人已在列表中");
                    return;
                }
            }
            approvalUsers.add(user);
            adapter_add.notifyDataSetChanged();
        }

        // Stores the chosen user's ID as a string, the form setExeUserView and isHasEmptyParam
        // read, and then redraws the executor row.
        if (requestCode == REQUEST_CODE_CHOOSE_EXE) {
            if (data == null || data.getSerializableExtra("user") == null) {
                return;
            }
           UserInfor user = (UserInfor) data.getSerializableExtra("user");
            yqflowInfo.exeuser = "" + user.UserID;
            setExeUserView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through setDraft, so unsaved changes trigger the draft
        // prompt instead of closing the screen silently.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDraft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void HanderRecvMsg(int msg, int result, int index, String msgStr, String from, String ptr) {
        super.HanderRecvMsg(msg, result, index, msgStr, from, ptr);
        // result of sending / saving the flow
        if (msg == 200701) {
            // The loading dialog started by createFlow or setDraft is closed for both success and
            // failure.
            dismissDialog();
            // A result of 0 is success. A flow with servID 0 has its local row deleted. For a
            // send, a non-empty msgStr is parsed and passed to SetSeeInfo with 10. The chooser
            // screen is then popped, the applications list is opened and this screen closes; on
            // failure the screen stays open so the user can retry.
            if (result == 0) {
                if (yqflowInfo != null && yqflowInfo.servID == 0) {
                    dbSevice.delyqFlowById(yqflowInfo.ID);
                }
                if (yqflowInfo.draftFlag == 1) {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(msgStr)) {
                        mQihuaJni.SetSeeInfo(10, Integer.valueOf(msgStr));
                    }
                    Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                }
                ScreenManager.getScreenManager().popActivity(ChooseApplyTypeActivity.class);
                startActivity(new Intent(this, MyApplyActivity.class));
                finish();
            } else {
                if (yqflowInfo.draftFlag == 1) {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
