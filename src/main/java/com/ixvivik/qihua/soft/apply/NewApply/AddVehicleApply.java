/*
 * Builds and submits a vehicle-use request (flow type 1), or saves it as a draft, from a form.
 * init() loads the flow passed in the intent, or a new one, into yqflowInfo and keeps
 * tempYqflowInfo as a snapshot for later comparison; setView() fills the form from it. The click
 * handlers and onActivityResult write the user's picks (car type, driver, executor, attachment,
 * approvers) back into yqflowInfo or the on-screen fields. setFlow() copies the form into
 * yqflowInfo, isHasEmptyParam() validates it, and sendFlow() hands it to the native layer:
 * CreateFlow, then numbered parameters, then SendFlow. The outcome arrives asynchronously in
 * HanderRecvMsg, which closes the screen on success.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.annotation.SuppressLint;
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
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddVehicleApply extends BaseActivity implements View.OnClickListener {
    /**
     * Handed to adapter_add when the grid is built and afterwards only changed in place (clear,
     * addAll, add), each time followed by notifyDataSetChanged so the grid redraws.
     */
    private ArrayList<UserInfor> approvalUsers = new ArrayList<>();
    private AddApprovePsAdapter adapter_add;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the chooser results
     * apart only by these values.
     */
    private static final int REQUEST_CODE_CHOOSE_DRIVER = 100;
    private static final int REQUEST_CODE_CHOOSE_APPROVAL = 101;
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;
    private static final int REQUEST_CODE_ATTACHMENT_IMAGE = 202;
    private static final int REQUEST_CODE_ATTACHMENT_CAMERA = 203;
    private static final int REQUEST_CODE_CHOOSE_EXE = 204;
    private RelativeLayout rl_vehicle_parent_type;
    private RelativeLayout rl_vehicle_parent_time;
    private RelativeLayout rl_vehicle_parent_person;

    private RelativeLayout rl__chapter_parent_endTime;
    private ClearEditText edit_place_start;
    private ClearEditText edit_bourn;
    private ClearEditText edit_way_to_place;
    private ClearEditText edit_person_count;
    private EditText edit_content;

    private RelativeLayout apply_attachment_layout;
    private ImageView photoPop;
    private ImageView file_image;
    private ImageView imageView_close;
    private TextView tv_file_name, tv_file_count;
    private RelativeLayout rl_file;

    private TextView tv_vehicle_type;
    private TextView start_time;
    private TextView tv_vehicle_endTime;
    private TextView tv_person;


    private TextView approve_instructions;

    private RelativeLayout titleLeft, titleRight;
    private TextView titlecontext;
    private TextView tvRight;
    private ImageView inform_imgHead, inform_imgHead2;
    private TextView inform_imgName, inform_imgName2;
    private TextView userDeptTv;
    private SwitchButton check_urgent;
    /**
     * Working copy of the flow. Form handlers and onActivityResult mutate it, and setFlow
     * overwrites its form-backed fields just before validating or sending.
     */
    private YqflowInfo yqflowInfo;
    /**
     * Snapshot from generateTempFlow, taken in init; setDraft compares it with yqflowInfo to
     * decide whether to offer saving a draft.
     */
    private YqflowInfo tempYqflowInfo;
    private MyGridView gridView_approve;
    /**
     * Subtypes of FLOW_TYPE read from the local database. The car-type popup lists their names in
     * this same order, so a popup position indexes this list directly.
     */
    private List<FlowType> useCarTypes = new ArrayList<>();
    private RelativeLayout inform_parent2;
    /**
     * Flow type used for every database lookup and native call on this screen.
     */
    private final int FLOW_TYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vehicle_apply);
        // init must run before setView, because setView reads yqflowInfo, useCarTypes and exeuser,
        // which init sets up; initView must also run first so the views exist.
        init();
        initView();
        setView();
    }

    private void init() {
        // A null extra means a brand-new request; a non-null one is an existing flow whose fields
        // prefill the form.
        yqflowInfo = (YqflowInfo) getIntent().getSerializableExtra("YqflowInfo");
        // Camera captures are written into this directory (see the action-sheet listener), so it
        // is created up front.
        File dir = new File(Constent.FLOW_ATTACHMENT_PATH);
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        if (yqflowInfo == null) {
            yqflowInfo = new YqflowInfo();
        }
        // Taken before exeuser is adjusted below, so it reflects the flow exactly as it was
        // received.
        tempYqflowInfo = yqflowInfo.generateTempFlow();
        useCarTypes = dbSevice.getFlowSubtypeByType(FLOW_TYPE);
        // Index 0 is the primary flow manager for this flow type; it becomes the default executor.
        // Without one (0), an executor stored on the draft is kept.
        int exeuser = mQihuaJni.GetFlowManager(FLOW_TYPE, 0);
        // Example: manager 0 with a stored exeuser "57" keeps "57"; manager 0 with an empty
        // exeuser stores "0", which isHasEmptyParam later rejects; any nonzero manager always
        // replaces the stored value.
        if (exeuser != 0 || TextUtils.isEmpty(yqflowInfo.exeuser)) {
            yqflowInfo.exeuser = exeuser + "";
        }
    }

    /**
     * Binds the form views and listeners; no data is shown yet, that is setView's job.
     */
    private void initView() {
        configTitle();
        userDeptTv = findViewById(R.id.user_dept_tv);
        rl_vehicle_parent_type = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_type);
        tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
        rl_vehicle_parent_time = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_time);
        rl__chapter_parent_endTime = (RelativeLayout) findViewById(R.id.rl__chapter_parent_endTime);
        rl_vehicle_parent_person = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_person);
        start_time = (TextView) findViewById(R.id.start_time);
        tv_vehicle_endTime = (TextView) findViewById(R.id.tv_vehicle_endTime);
        tv_person = (TextView) findViewById(R.id.tv_person);
        rl_vehicle_parent_type.setOnClickListener(this);
        rl__chapter_parent_endTime.setOnClickListener(this);
        rl_vehicle_parent_time.setOnClickListener(this);
        rl_vehicle_parent_person.setOnClickListener(this);
        edit_place_start = (ClearEditText) findViewById(R.id.edit_place_start);
        edit_bourn = (ClearEditText) findViewById(R.id.edit_bourn);
        edit_way_to_place = (ClearEditText) findViewById(R.id.edit_way_to_place);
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
        adapter_add = new AddApprovePsAdapter(AddVehicleApply.this, approvalUsers);
        gridView_approve.setAdapter(adapter_add);
        gridView_approve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell just past the last approver opens the chooser; clicks on existing
                // approvers do nothing here. The result is handled under
                // REQUEST_CODE_CHOOSE_APPROVAL.
                if (position == approvalUsers.size()) {
                    Intent intent = new Intent(AddVehicleApply.this, ChooseSingleUserActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_APPROVAL);
                }
            }
        });
        inform_imgHead = (ImageView) findViewById(R.id.inform_imgHead);
        inform_imgName = (TextView) findViewById(R.id.inform_imgName);
        inform_parent2 = (RelativeLayout) findViewById(R.id.inform_parent2);
        inform_imgHead2 = (ImageView) findViewById(R.id.inform_imgHead2);
        inform_imgName2 = (TextView) findViewById(R.id.inform_imgName2);
        // Its checked state becomes isFast (1 or 0) in setFlow.
        check_urgent = (SwitchButton) findViewById(R.id.sfjtBtn);
        check_urgent.setOnClickListener(this);
        // A tap on the first executor avatar reaches chooseExeUser, which only acts when no flow
        // manager is configured.
        inform_imgHead.setOnClickListener(this);
        inform_imgHead2.setOnClickListener(this);
    }

    /**
     * 设置title
     */
    private void configTitle() {
        // The left title area behaves like the back key (setDraft); the right one, labelled as
        // submit, runs createFlow.
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("提交");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("新建车辆申请");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    private void setView() {
        String userDept = dbSevice.getUserDeptStrDisplay(QIhuaAPP.getUserID());
        userDeptTv.setText(userDept);
        // init has already made exeuser non-empty, so setExeUserView can parse it.
        setExeUserView();
        // An unknown subtype maps to "", so the label keeps its layout default.
        if (!TextUtils.isEmpty(getUseCarTypeName(yqflowInfo.useCarType))) {
            tv_vehicle_type.setText(getUseCarTypeName(yqflowInfo.useCarType));
        }
        if (!TextUtils.isEmpty(yqflowInfo.startTime)) {
            // Stored times have the form "yyyy-MM-dd HH:mm:ss" (setFlow appends ":00"); the first
            // 16 characters give "yyyy-MM-dd HH:mm", matching what the picker writes. Values of 16
            // characters or fewer are shown as empty.
            String start_string = yqflowInfo.startTime.length() > 16 ? yqflowInfo.startTime
                    .substring(0, 16) : "";
            start_time.setText(start_string);
        }
        if (!TextUtils.isEmpty(yqflowInfo.endTime)) {
            String endTime = yqflowInfo.endTime.length() > 16 ? yqflowInfo.endTime
                    .substring(0, 16) : "";
            tv_vehicle_endTime.setText(endTime);
        }
        if (!TextUtils.isEmpty(yqflowInfo.driverMan)) {
            // driverMan holds the driver's user id as a decimal string; an id missing from the
            // local database leaves the label unchanged.
            UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(yqflowInfo.driverMan));
            if (userInfor != null) {
                tv_person.setText(userInfor.Name);
            }
        }
        edit_place_start.setText(yqflowInfo.fromPlace);
        edit_bourn.setText(yqflowInfo.toPlace);
        edit_way_to_place.setText(yqflowInfo.passPlace);
        // A personCount of 0 means none was entered, so the field is left blank rather than
        // showing "0".
        if (yqflowInfo.personCount != 0) {
            edit_person_count.setText(yqflowInfo.personCount + "");
        }
        edit_content.setText(yqflowInfo.reason);
        setAttachmentView();
        // An empty stored approver string makes setApprovalView fall back to the saved common
        // approvers.
        setApprovalView(yqflowInfo.approvalUsers);
        // isFast 1 marks the request urgent; any other value leaves the switch at its layout
        // default.
        if (yqflowInfo.isFast == 1) {
            check_urgent.setChecked(true);
        }
    }

    /**
     * Shows the executor from yqflowInfo in the first slot and flow manager index 1 in the second
     * slot with a suffix. The second slot is only made visible here and never hidden again.
     */
    private void setExeUserView() {
        int exeuser = Integer.valueOf(yqflowInfo.exeuser);
        int exeuser2 = mQihuaJni.GetFlowManager(FLOW_TYPE, 1);

        UserInfor user1 = dbSevice.getUserInfor(Integer.valueOf(exeuser));
        UserInfor user2 = dbSevice.getUserInfor(Integer.valueOf(exeuser2));
        if (user1 != null) {
            inform_imgName.setText(user1.Name);
            // The avatar URL is the server base returned for the icon followed by the icon path.
            // The placeholder is shown while loading and the image is cropped to a circle.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(user1.user_icon) + user1.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(inform_imgHead);
        }
        if (user2 != null) {
            inform_parent2.setVisibility(View.VISIBLE);
            inform_imgName2.setText(user2.Name + "(可代办)");
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(user2.user_icon) + user2.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(inform_imgHead2);
        }
    }

    /**
     * 设置请审批信息
     */
    private void setApprovalView(String approvalUsersStr) {
        // When the flow has no approvers, the saved common approvers are used. The snapshot gets
        // the same string, so an untouched default list matches what setFlow later rebuilds from
        // the grid.
        if (TextUtils.isEmpty(approvalUsersStr)) {
            approvalUsersStr = FlowUtils.getCommonApprovalUsers(FLOW_TYPE);
            tempYqflowInfo.approvalUsers = approvalUsersStr;
        }
        ArrayList<UserInfor> userInfors = new ArrayList<>();
        if (!TextUtils.isEmpty(approvalUsersStr)) {
            // Comma-separated user ids. Example: "12,34" gives two lookups; ids not found in the
            // local database are dropped from the grid.
            String[] users = approvalUsersStr.split(",");
            for (String u : users) {
                UserInfor user = dbSevice.getUserInfor(Integer.valueOf(u));
                if (user != null) {
                    userInfors.add(user);
                }
            }
        }
        // The list is refilled in place because adapter_add holds this same list object.
        approvalUsers.clear();
        approvalUsers.addAll(userInfors);
        adapter_add.notifyDataSetChanged();
    }

    /**
     * Linear search over the loaded subtypes; returns "" when none matches.
     */
    private String getUseCarTypeName(int subtype) {
        for (FlowType type : useCarTypes) {
            if (type.subtype == subtype) {
                return type.name;
            }
        }
        return "";
    }

    /**
     * 设置附件
     */
    @SuppressLint("StringFormatMatches")
    private void setAttachmentView() {
        if (!TextUtils.isEmpty(yqflowInfo.localDocFile)
                && new File(yqflowInfo.localDocFile).exists()) {
            apply_attachment_layout.setVisibility(View.GONE);
            rl_file.setVisibility(View.VISIBLE);

            boolean ishasphoto = StringUtils
                    .isphoto(yqflowInfo.localDocFile);
            if (ishasphoto) {
                Glide.with(QIhuaAPP.getInstance()).load("file://" + yqflowInfo.localDocFile)
                        .placeholder(R.drawable.item_photo_false).into(file_image);
                tv_file_name.setVisibility(View.GONE);
                tv_file_count.setVisibility(View.GONE);
            } else {
                File file = new File(yqflowInfo.localDocFile);
                Utility.setFujianIcon(file_image, yqflowInfo.localDocFile);
                tv_file_name.setVisibility(View.VISIBLE);
                tv_file_count.setVisibility(View.VISIBLE);
                tv_file_name.setText(file.getName());
                tv_file_count.setText(Utility.formatThemeSize(file.length()) + "");
            }
        } else {
            rl_file.setVisibility(View.GONE);
            apply_attachment_layout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        // Start and end time both use selectDate with isAll false; the second executor avatar has
        // a listener but no case here.
        switch (v.getId()) {
            case R.id.photoPop:
                showActionSheet(v);
                break;
            case R.id.title_layout_leftRel:
                // Same path as the hardware back key: build a draft and ask before leaving if
                // anything changed.
                setDraft();
                break;
            case R.id.title_layout_rightRel:
                createFlow();
                break;
            case R.id.rl_vehicle_parent_type:
                selectUserCarType();
                break;
            case R.id.rl__chapter_parent_endTime:
                selectDate(tv_vehicle_endTime, false);
                break;
            case R.id.rl_vehicle_parent_person:
                showSelectDriver();
                break;
            case R.id.rl_vehicle_parent_time:
                selectDate(start_time, false);
                break;
            case R.id.approve_instructions:
                // The instruction page URL comes from the local database and opens in
                // WebViewActivity under a fixed title.
                String url = dbSevice.getFlowInstructionUrl(FLOW_TYPE);
                startActivity(new Intent(this,
                        WebViewActivity.class).putExtra(
                        "key_intowebviewpage",
                        url).putExtra("key_webviewpagetitle", "审批说明")
                        .putExtra("titleType", "flow_instruction"));
                break;
            case R.id.imageView_close:
                clearAttachmentFile();
                break;
            case R.id.file_image:
                openAttachment();
                break;
            case R.id.inform_imgHead:
                chooseExeUser();
                break;
        }
    }

    /**
     * The executor can only be picked by hand when flow manager index 0 is 0; with a configured
     * manager the tap does nothing, matching init, which forces that manager.
     */
    private void chooseExeUser() {
        int userId = mQihuaJni.GetFlowManager(FLOW_TYPE, 0);
        if (userId == 0) {
            Intent it = new Intent(AddVehicleApply.this, ChooseSingleUserActivity.class);
            startActivityForResult(it, REQUEST_CODE_CHOOSE_EXE);
        }
    }

    private void openAttachment() {
        boolean ishasphoto = StringUtils
                .isphoto(yqflowInfo.localDocFile);
        if (ishasphoto) {
            Intent intent2 = new Intent(AddVehicleApply.this, browPhotoAcitivity.class);
            intent2.putExtra("Url", "file://" + yqflowInfo.localDocFile);
            startActivity(intent2);
        } else {
            Utility.OpenFile(yqflowInfo.localDocFile, AddVehicleApply.this);
        }
    }

    /**
     * 清空附件
     */
    private void clearAttachmentFile() {
        // With an empty path, setAttachmentView shows the add layout again and sendFlow skips the
        // attachment parameter.
        yqflowInfo.localDocFile = "";
        setAttachmentView();
    }

    /**
     * Names are added in useCarTypes order, which lets the item listener use the popup position as
     * a list index.
     */
    private void selectUserCarType() {
        ListPopup popup = new ListPopup(this);
        List<String> types = new ArrayList<>();
        for (FlowType type : useCarTypes) {
            types.add(type.name);
        }
        popup.show(rl_vehicle_parent_type, types, userCarTypeListener);
    }

    private ListPopup.ClickItemListener userCarTypeListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            // The subtype, not the name, is kept; sendFlow sends it as int parameter 5.
            tv_vehicle_type.setText(useCarTypes.get(position).name);
            yqflowInfo.useCarType = useCarTypes.get(position).subtype;
        }
    };

    /**
     * setFlow(0) runs first because isHasEmptyParam reads the copied values from yqflowInfo. The
     * loading dialog stays up until HanderRecvMsg dismisses it on the send result.
     */
    private void createFlow() {
        setFlow(0);
        if (!isHasEmptyParam()) {
            new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOk) {
                    if (isOk) {
                        showLoadingDialog("发送中...");
                        sendFlow();
                    }
                }
            }, this);
        }
    }

    /**
     * Used for both submit and draft; draftFlag, set by setFlow, tells them apart. String
     * parameters are sent only when non-empty, the two int parameters always. SendFlow comes last,
     * after every parameter has been attached to the id returned by CreateFlow.
     */
    private void sendFlow() {
        int id = mQihuaJni.CreateFlow(yqflowInfo.flowtype, yqflowInfo.reason,
                yqflowInfo.approvalUsers, yqflowInfo.exeuser, yqflowInfo.isFast, yqflowInfo.draftFlag);

        if (!TextUtils.isEmpty(yqflowInfo.localDocFile)) {
            mQihuaJni.SetFlowParam(id, 1, yqflowInfo.localDocFile);
        }
        if (!TextUtils.isEmpty(yqflowInfo.driverMan)) {
            mQihuaJni.SetFlowParam(id, 2, yqflowInfo.driverMan);
        }
        if (!TextUtils.isEmpty(yqflowInfo.startTime)) {
            mQihuaJni.SetFlowParam(id, 3, yqflowInfo.startTime);
        }
        if (!TextUtils.isEmpty(yqflowInfo.endTime)) {
            mQihuaJni.SetFlowParam(id, 4, yqflowInfo.endTime);
        }
        if (!TextUtils.isEmpty(yqflowInfo.fromPlace)) {
            mQihuaJni.SetFlowParam(id, 6, yqflowInfo.fromPlace);
        }
        if (!TextUtils.isEmpty(yqflowInfo.toPlace)) {
            mQihuaJni.SetFlowParam(id, 7, yqflowInfo.toPlace);
        }
        if (!TextUtils.isEmpty(yqflowInfo.passPlace)) {
            mQihuaJni.SetFlowParam(id, 8, yqflowInfo.passPlace);
        }
        mQihuaJni.SetFlowIntParam(id, 5, yqflowInfo.useCarType);
        mQihuaJni.SetFlowIntParam(id, 9, yqflowInfo.personCount);
        mQihuaJni.SendFlow(id);
    }

    /**
     * isDraft becomes draftFlag: 0 from createFlow, 1 from setDraft.
     */
    private void setFlow(int isDraft) {
        yqflowInfo.flowtype = FLOW_TYPE;
        yqflowInfo.reason = edit_content.getText().toString();
        yqflowInfo.approvalUsers = getApprovalUsers();
        yqflowInfo.isFast = check_urgent.isChecked() ? 1 : 0;
        String t = start_time.getText().toString();
        // Appending seconds turns a "yyyy-MM-dd HH:mm" picker value into the pattern parsed in
        // isHasEmptyParam; an empty field stays empty.
        if (!TextUtils.isEmpty(t)) {
            t = t + ":00";
        }
        yqflowInfo.startTime = t;
        t = tv_vehicle_endTime.getText().toString();
        if (!TextUtils.isEmpty(t)) {
            t = t + ":00";
        }
        yqflowInfo.endTime = t;
        yqflowInfo.fromPlace = edit_place_start.getText().toString();
        yqflowInfo.toPlace = edit_bourn.getText().toString();
        yqflowInfo.passPlace = edit_way_to_place.getText().toString();
        t = edit_person_count.getText().toString();
        // Empty text maps to 0, matching setView, which shows 0 as a blank field.
        yqflowInfo.personCount = TextUtils.isEmpty(t) ? 0 : Integer.valueOf(t);
        yqflowInfo.draftFlag = isDraft;
        // Runs on every setFlow, including leaving via back, so the current list, even an empty
        // one, becomes the default for the next new request.
        FlowUtils.saveCommonApprovalUsers(FLOW_TYPE, yqflowInfo.approvalUsers);
    }

    /**
     * Joins user ids with commas. Example: ids 12 and 34 build ",12,34", and dropping the first
     * character gives "12,34"; an empty list gives "".
     */
    private String getApprovalUsers() {
        String users = "";
        if (approvalUsers != null && approvalUsers.size() > 0) {
            int size = approvalUsers.size();
            for (int i = 0; i < size; i++) {
                users += "," + approvalUsers.get(i).UserID;
            }
            users = users.substring(1);
        }
        return users;
    }

    /**
     * Returns true to block sending, showing a toast for the first failed check. Without a network
     * the toast is shown and control falls through to the final return true.
     */
    private boolean isHasEmptyParam() {
        if (!ConUtil.isConn(this)) {
            showToast("请检查网络");
        } else if (TextUtils.isEmpty(tv_vehicle_type.getText())) {
            Toast.makeText(AddVehicleApply.this, "请选择用车类型", Toast.LENGTH_SHORT).show();
            return true;
        } else if (TextUtils.isEmpty(yqflowInfo.startTime)) {
            showToast("请选择出发时间");
            return true;
        } else {
            // The pattern matches the seconds-suffixed times built by setFlow.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date_begin = null;
            Date date_end = null;
            // The end time is parsed only if the start time parsed; an empty or unparseable end
            // time leaves date_end null, which skips the order check.
            try {
                date_begin = sdf.parse(yqflowInfo.startTime);
                date_end = sdf.parse(yqflowInfo.endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The start must be strictly later than now; a start that failed to parse (null) also
            // lands in the else branch with the same message.
            if (date_begin != null && date_begin.getTime() > System.currentTimeMillis()) {
                if (date_begin != null && date_end != null && date_end.getTime() < date_begin.getTime()) {
                    showToast("返回时间不能小于出发时间");
                    return true;
                } else if (TextUtils.isEmpty(yqflowInfo.fromPlace)) {
                    showToast("请选择出发地");
                    return true;
                } else if (TextUtils.isEmpty(yqflowInfo.toPlace)) {
                    showToast("请选择目的地");
                    return true;
                } else if (TextUtils.isEmpty(yqflowInfo.reason)) {
                    showToast("请填写申请事由，至少2个字");
                    return true;
                } else if (yqflowInfo.reason.length() < 2) {
                    showToast("请填写申请事由，至少2个字");
                    return true;
                } else if (approvalUsers.size() == 0) {
                    showToast("审批人不能为空");
                    return true;
                } else if (TextUtils.isEmpty(yqflowInfo.exeuser) || yqflowInfo.exeuser.equals("0")){
                    showToast("请选择知会人");
                    return true;
                }
                return false;
            } else {
                showToast("出发时间不能小于当前时间");
                return true;
            }
        }
        return true;
    }

    /**
     * setFlow(1) runs before the comparison so yqflowInfo holds the current form. OK sends as a
     * draft, and HanderRecvMsg closes the screen on success; Cancel leaves without saving; no
     * change leaves at once.
     */
    private void setDraft() {
        setFlow(1);
        if (yqflowInfo.isChanged(tempYqflowInfo)) {
            new UIAlertView().show("提示", "申请未提交，是否保存草稿？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOk) {
                    if (isOk) {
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
     * The chosen driver comes back under REQUEST_CODE_CHOOSE_DRIVER with a "user" extra.
     */
    private void showSelectDriver() {
        Intent it = new Intent(AddVehicleApply.this, ChooseSingleUserActivity.class);
        startActivityForResult(it, REQUEST_CODE_CHOOSE_DRIVER);
    }

    /**
     * The clear action empties the field, so the layout's hint shows again.
     */
    private void selectDate(final View v, boolean isAll) {
        // The current text seeds the picker, so reopening it starts from the value already chosen.
        String initValue = ((TextView) v).getText().toString();
        if (initValue == null) {
            initValue = "";
        }
        new QihuaDatePickerDialog(isAll).showPickerView(this, initValue, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean isConfirmed, String result) {
                // A confirmed result is written straight into the view; setFlow later reads it
                // from there.
                if (isConfirmed) {
                    ((TextView) v).setText(result);
                }
            }

            @Override
            public void clearCallBack() {
                ((TextView) v).setText("");
            }
        });
    }

    /**
     * 选择弹出
     */
    private void showActionSheet(View view) {
        // The keyboard is hidden first so it does not cover the popup.
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        ListPopup popup = new ListPopup(this);
        List<String> sources = new ArrayList<>();
        sources.add("相册");
        sources.add("拍照");
        sources.add("本地文件");
        // Item order fixes the listener's positions: 0 gallery, 1 camera, 2 local file.
        popup.show(findViewById(R.id.photoPop), sources, listener);
    }

    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                    // ACTION_PICK over external images; the chosen image's URI comes back as the
                    // result data.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_IMAGE);
                    break;
                case 1:
                    // Nothing happens when the camera is unavailable.
                    if (!CameraUtil.isCameraEnable()) {
                        return;
                    }
                    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file name uses the current millisecond time, so each capture gets its
                    // own file in the attachment directory.
                    CAMERA_ATTACHMENT_PATH = Constent.FLOW_ATTACHMENT_PATH + "attachment_" + System.currentTimeMillis() + ".jpg";
                    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA_ATTACHMENT_PATH)));
                    startActivityForResult(cameraintent, REQUEST_CODE_ATTACHMENT_CAMERA);
                    break;
                case 2:
                    Intent in = new Intent(AddVehicleApply.this, FileChooserManageActivity.class);
                    in.putExtra("type", "attachment");
                    startActivityForResult(in, REQUEST_CODE_ATTACHMENT_FILE);
                    break;
            }
        }
    };
    /**
     * Set just before the camera starts; onActivityResult accepts a capture only if a file exists
     * at this path.
     */
    private String CAMERA_ATTACHMENT_PATH = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ATTACHMENT_IMAGE) {
            // A cancelled pick returns null data; resultCode is not checked otherwise.
            if (data == null) {
                return;
            }
            Uri uriStr = data.getData();
            String uriString = uriStr.toString();
            if (uriString.startsWith("file:///")) {
                this.yqflowInfo.localDocFile = uriString.substring(7);
            } else {
                this.yqflowInfo.localDocFile = Utility.getRealPathFromUri(QIhuaAPP.getInstance(), uriStr);
            }
            setAttachmentView();
        }
        if (requestCode == REQUEST_CODE_ATTACHMENT_CAMERA && new File(CAMERA_ATTACHMENT_PATH).exists()) {

            // resultCode is not checked; the path is taken only if the camera wrote a file there.
            yqflowInfo.localDocFile = CAMERA_ATTACHMENT_PATH;
            setAttachmentView();
        }
        // The chooser returns either RESULT_OK with a file URI, or code 10010 with a serialized
        // Document under "file".
        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == RESULT_OK || resultCode == 10010)) {
            String path_ = "";
            try {
                if (resultCode == 10010) {
                    if (data != null) {
                        Document doc = (Document) data .getSerializableExtra("file");
                        path_ = doc.filePath;
                    }
                } else {
                    String path = data.getData().toString();
                    path_ = Uri.decode(path.substring(7));
                }
            } catch (Exception e) {
                // an unreadable result leaves the path empty
            }
            this.yqflowInfo.localDocFile = path_;
            File file = new File(yqflowInfo.localDocFile);
            long fileSize = file.length();
            // File.length() returns 0 for a path that does not exist, so a failed lookup is
            // rejected the same way as an empty file, and the path is reset.
            if (fileSize == 0) {
                Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                this.yqflowInfo.localDocFile = "";
                return;
            }
            setAttachmentView();
        }
        if (requestCode == REQUEST_CODE_CHOOSE_DRIVER && data != null && data.getSerializableExtra("user") != null) {
            UserInfor userInfor = (UserInfor) data.getSerializableExtra("user");
            tv_person.setText(userInfor.Name);
            // The driver id is stored as a string; sendFlow sends it as parameter 2.
            this.yqflowInfo.driverMan = userInfor.UserID + "";
        }
        if (requestCode == REQUEST_CODE_CHOOSE_APPROVAL && data != null && data.getSerializableExtra("user") != null) {
            UserInfor user = (UserInfor) data.getSerializableExtra("user");
            // The current user cannot approve their own request, and the UserID scan below rejects
            // duplicates; either case leaves the list unchanged.
            if (user.UserID == mQihuaJni.GetUserID()) {
                showToast("审批人不能选择自己");
                return;
            }
            for (UserInfor u : approvalUsers) {
                if (u.UserID == user.UserID) {
                    showToast("审批人已在列表中");
                    return;
                }
            }
            approvalUsers.add(user);
            adapter_add.notifyDataSetChanged();
        }
        if (requestCode == REQUEST_CODE_CHOOSE_EXE && data != null && data.getSerializableExtra("user") != null) {
            UserInfor userInfor = (UserInfor) data.getSerializableExtra("user");
            // The view is refreshed so the first slot shows the newly chosen executor.
            yqflowInfo.exeuser = userInfor.UserID + "";
            setExeUserView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the activity does not close directly; setDraft decides
        // whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDraft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void HanderRecvMsg(int arg1, int arg2, int arg3, String strValue,
                              String strValue1, String strValue2) {
        super.HanderRecvMsg(arg1, arg2, arg3, strValue, strValue1, strValue2);
        switch (arg1) {
            // result of creating the flow
            case 200701:
                dismissDialog();
                if (arg2 == 0) {
                    // When servID is 0, the local record with this ID is deleted once the send or
                    // save succeeds.
                    if (yqflowInfo != null && yqflowInfo.servID == 0) {
                        dbSevice.delyqFlowById(yqflowInfo.ID);
                    }
                    if (yqflowInfo.draftFlag == 1) {
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!TextUtils.isEmpty(strValue)) {
                            // For a real send only, a non-empty strValue is parsed as an int and
                            // passed to SetSeeInfo.
                            mQihuaJni.SetSeeInfo(10, Integer.valueOf(strValue));
                        }
                        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    // The type chooser is closed and the request list opened before this screen
                    // finishes, so back does not return to the finished form.
                    ScreenManager.getScreenManager().popActivity(ChooseApplyTypeActivity.class);
                    startActivity(new Intent(this, MyApplyActivity.class));
                    finish();
                } else {
                    // On failure the loading dialog is already dismissed and the form stays open,
                    // so the user can retry.
                    if (yqflowInfo.draftFlag == 1) {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
