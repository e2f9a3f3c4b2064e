/*
 * Shows one approval flow record and lets the user act on it. onCreate reads the flow id and an
 * optional "from" tag from the intent and loads the flow from dbSevice. It then binds the
 * applicant header, attachment, approver chain, notified-user list and cancellation card, and
 * inflates a subclass layout into flow_detail_container. Subclasses supply that layout, the type
 * label, the right title text and the bottom-bar labels, which they add through addMenu.
 * Bottom-bar actions open an input screen for a result and send it through mQihuaJni; replies
 * reach HanderRecvMsg, which reloads the flow and refreshes the dependent sections through
 * updateFlowView. yqflowInfo is the shared state every section reads, and it is replaced on each
 * reload.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.apply.AddApprovePsInfoAdapter;
import com.ixvivik.qihua.soft.apply.FlowBottomBar;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.soft.apply.adapters.ApplyDetailInformMeAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener in two ways: view taps arrive in onClick, and bottom-bar label
 * taps arrive in onMenuClick.
 */
public abstract class AbsApplyDetailActivity extends BaseActivity implements View.OnClickListener, FlowBottomBar.OnFlowBarMenuClickListener {

    /**
     * Taken from the "flowId" extra, defaulting to 0, and kept so the flow can be reloaded from
     * the database after each action.
     */
    protected int flowId;
    protected YqflowInfo yqflowInfo;
    /**
     * Backing list shared with adapterApply; getApprovalUsers clears and refills it in place, so
     * the adapter keeps the same list reference.
     */
    private List<Flowapproval> flowApprovals = new ArrayList<>();
    /**
     * Labels handed to flowBar; setBottomBar clears it before each rebuild, so repeated refreshes
     * do not duplicate buttons.
     */
    private List<String> menus = new ArrayList<>();
    protected AddApprovePsInfoAdapter adapterApply;
    protected ApplyDetailInformMeAdapter adapterInform;
    protected FlowBottomBar flowBar;
    protected ImageView imgHead,file_image;
    private ImageView cancel_imgHead;
    protected TextView urgent, selector;
    protected TextView state;
    protected TextView txtName, txtType,cancel_state;
    private TextView cancel_txtName,cancel_reason,cancel_time;
    protected TextView tv_department, tv_file_name, tv_file_count, tv_flow_reason;
    protected RelativeLayout flow_attachment, titleLeft, titleRight;
    private RelativeLayout flow_cancel_car;
    protected TextView titlecontext, tvRight;
    protected MyListView listView_inform;
    protected TextView approval_instructions;
    private RelativeLayout flow_detail_container;
    protected MyListView listView_approval;
    private RelativeLayout flow_exec_user;


    /**
     * Separate request codes let onActivityResult tell the approve or reject input, the
     * cannot-handle input and the message screen apart.
     */
    private final int HANDLE_FLOW_REQUEST_CODE = 100;
    private final int DISABLE_HANDLE_FLOW_REQUEST_CODE = 102;
    private final int LEAVE_MSG_REQUEST_CODE = 103;
    private LoadFileUtil loadFileUtil;
    private String attachmentUrl;
    /**
     * Names the list that opened this screen; it is normalised to an empty string, so setBottomBar
     * can call equals on it without a null check.
     */
    private String from = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_detail_abs);
        checkNotice(false);
        // The order matters. initData loads the flow, initView finds the views and setView fills
        // them. Only then is the subclass layout inflated and initFlowInfoView run, so subclass
        // code sees both the loaded flow and its own views.
        initData();
        initView();
        setView();
        addFlowInfoView();
        initFlowInfoView();
    }

    private void addFlowInfoView() {
        // Attaches the subclass layout as a child of flow_detail_container, which initView must
        // already have found.
        LayoutInflater.from(this).inflate(getFlowInfoRes(), flow_detail_container, true);
    }

    /**
     * Gives a suffix such as "(3)" for three stored messages, or an empty string when there are
     * none or no flow is loaded. A label like 留言(3) still routes to leaveMessage, because
     * onMenuClick only checks that the label contains 留言.
     */
    protected String getLeaveMsgCount() {
        int leaveCount = 0;
        if (yqflowInfo != null) {
            leaveCount = dbSevice.getFlowMessageCount(yqflowInfo.ID);
        }
        return leaveCount == 0 ? "" : "(" + leaveCount + ")";
    }

    /**
     * Runs last in onCreate, after the subclass layout is in the container, to fill the views
     * specific to the subclass.
     */
    protected abstract void initFlowInfoView();

    /**
     * Layout resource that addFlowInfoView inflates into flow_detail_container.
     */
    protected abstract int getFlowInfoRes();

    protected void initData() {
        flowId = getIntent().getIntExtra("flowId", 0);
        from = getIntent().getStringExtra("from");
        from = TextUtils.isEmpty(from) ? "" : from;
        // Loaded here and again in addHandleReason and updateFlowView. The setView steps read its
        // fields without null checks, so a flow must exist for flowId.
        yqflowInfo = dbSevice.getFlowInfoByID(flowId);
    }

    protected void initView() {
        initTitle();
        initUserView();
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_flow_reason = (TextView) findViewById(R.id.tv_flow_reason);
        initAttachmentView();
        approval_instructions = findViewById(R.id.approval_instructions);
        approval_instructions.setOnClickListener(this);
        listView_approval = findViewById(R.id.listView_approval);
        flow_exec_user = findViewById(R.id.flow_exec_user);
        listView_inform = findViewById(R.id.listView_inform);
        flow_cancel_car =findViewById(R.id.flow_cancel_car);
        cancel_imgHead=findViewById(R.id.cancel_imgHead);
        cancel_txtName=findViewById(R.id.cancel_txtName);
        cancel_reason=findViewById(R.id.cancel_reason);
        cancel_state=findViewById(R.id.cancel_state);
        cancel_time=findViewById(R.id.cancel_time);
        flowBar = (FlowBottomBar) findViewById(R.id.flowBar);
        flowBar.setOnFlowBarMenuClickListener(this);
        // Although it is found last, this container is first used in addFlowInfoView, which runs
        // after initView returns.
        flow_detail_container = (RelativeLayout) findViewById(R.id.flow_detail_container);

    }

    private void initTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("申请详情");
        titleLeft.setOnClickListener(this);
        // Also called from updateFlowView, so the right title button follows the reloaded flow.
        setRightMenu();
    }

    private void setRightMenu() {
        String rightMenu = getRightMenu();
        // With an empty label the right title area keeps its layout state, and titleRight and
        // tvRight stay unassigned until a non-empty label appears.
        if (TextUtils.isEmpty(rightMenu)) {
            return;
        }
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText(rightMenu);
        tvRight.setTextSize(16f);
        // onClick in this class has no case for title_layout_rightRel, so a tap there does nothing
        // unless onClick is overridden.
        titleRight.setOnClickListener(this);
    }

    private void initUserView() {
        imgHead = (ImageView) findViewById(R.id.imgHead);
        txtName = (TextView) findViewById(R.id.txtName);
        urgent = (TextView) findViewById(R.id.urgent);
        selector = (TextView) findViewById(R.id.selector);
        txtType = (TextView) findViewById(R.id.txtType);
        state = (TextView) findViewById(R.id.state);
    }

    private void initAttachmentView() {
        flow_attachment = (RelativeLayout) findViewById(R.id.flow_attachment);
        file_image = (ImageView) findViewById(R.id.file_image);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_count = (TextView) findViewById(R.id.tv_file_count);
    }

    /**
     * setBottomBar comes last because the bar depends on the from tag and on flags of the loaded
     * flow.
     */
    private void setView() {
        setApplyUserInfo();
        tv_department.setText("" + dbSevice.getUserDeptStrDisplay(yqflowInfo.sendUser));
        setAttachment();
        tv_flow_reason.setText("" + yqflowInfo.reason);
        setApprovalUsers();
        setExeUser();
        setApplyUserState();
        setBottomBar();
    }
    /**
     * These values are fields, so the cancellation card listener reads cancelTitle and
     * cancelReason when it is clicked, while the formatted time is captured as a local.
     */
    private String cancelReason="";
    private String cancelTitle="";
    private String cancelTime="";
    private void setApplyUserState(){
        // Only handlestate 6 shows the cancellation card. Any other state hides it, which also
        // hides a card shown before a refresh.
        if(yqflowInfo.handlestate==6) {
            flow_cancel_car.setVisibility(View.VISIBLE);
            final UserInfor userInfor=dbSevice.getUserInfor(yqflowInfo.sendUser);
            if (userInfor != null) {
                String headImgUrl = QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon;
                Glide.with(QIhuaAPP.getInstance())
                        .load(headImgUrl)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .into(cancel_imgHead);
                cancel_txtName.setText(userInfor.Name);
            }
            cancelReason=yqflowInfo.canceldesc;
            // cancelTitle is only set for flowtype 1 or 2. For other types it keeps its previous
            // value, which starts as an empty string.
            if(yqflowInfo.flowtype==1){
                cancelTitle="(取消用车)";
            }else if(yqflowInfo.flowtype==2){
                cancelTitle="(取消用章)";
            }
           cancelTime=yqflowInfo.updatetime;
            cancel_state.setText(cancelTitle);
            cancel_reason.setText(cancelReason);
            // Formatted once and captured as a final local, so the click handler passes the same
            // text the card displays.
            final String time=""+StringUtils.getFlowFormatTime(cancelTime);
            cancel_time.setText(time);
            flow_cancel_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AbsApplyDetailActivity.this,SpecificApprovalOpinionActivity.class);
                    // The sender is looked up again when the card is clicked, rather than reusing
                    // the userInfor found above.
                    intent.putExtra("sendUserInfo",dbSevice.getUserInfor(yqflowInfo.sendUser));
                    intent.putExtra("v1",cancelTitle);
                    intent.putExtra("v2",time);
                    intent.putExtra("v3",cancelReason);
                    startActivity(intent);
                }
            });

        }else{
            flow_cancel_car.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter must exist before getApprovalUsers runs, because that method ends by calling
     * notifyDataSetChanged on adapterApply.
     */
    private void setApprovalUsers() {
        adapterApply = new AddApprovePsInfoAdapter(this, flowApprovals);
        listView_approval.setAdapter(adapterApply);
        getApprovalUsers();
        listView_approval.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes flowApprovals directly, which matches the rows because
                // the adapter was built on that same list.
                switchToApprovalInfo(i);
            }
        });
    }

    /**
     * Builds the approver chain in the order of the comma-separated ids and stops after the first
     * approver whose state is 2 or 3. For example, ids "5,8,9" where 8 has state 2 shows 5 and 8
     * only. An id with no approval record is skipped. An id whose user is missing is not shown,
     * but its state can still end the loop.
     */
    private void getApprovalUsers() {
        flowApprovals.clear();
        String approvalUsers = yqflowInfo.approvalUsers == null ? "" : yqflowInfo.approvalUsers;
        if (!TextUtils.isEmpty(approvalUsers)) {
            String[] approvalUserArray = approvalUsers.split(",");
            for (int i = 0; i < approvalUserArray.length; i++) {
                // Each entry must parse as an int, or Integer.parseInt throws.
                Flowapproval fl = dbSevice.getflowapprovalState(yqflowInfo.ID, Integer.parseInt(approvalUserArray[i]));
                if (fl != null) {
                    fl.userInfor = dbSevice.getUserInfor(Integer.parseInt(approvalUserArray[i]));
                    if (fl.userInfor != null) {
                        flowApprovals.add(fl);
                    }
                    if (fl.state == 2 || fl.state == 3) {
                        break;
                    }
                }
            }
        }
        adapterApply.notifyDataSetChanged();
    }

    /**
     * Reports whether the current user id differs from the last id in approvalUsers. For example,
     * "5,8,9" gives true for user 8 and false for user 9. An empty or null list gives false.
     */
    private boolean getApprovalUsersState() {
        boolean hasNext = false;
        String approvalUsers = yqflowInfo.approvalUsers == null ? "" : yqflowInfo.approvalUsers;
        if (!TextUtils.isEmpty(approvalUsers)) {
            String[] approvalUserArray = approvalUsers.split(",");
            if (!String.valueOf(mQihuaJni.GetUserID()).equals(approvalUserArray[approvalUserArray.length - 1])) {
                hasNext = true;
            }
        }
        return hasNext;
    }

    /**
     * Every entry has a non-null userInfor, since getApprovalUsers only adds those, so the name
     * lookup here does not check for null.
     */
    private void switchToApprovalInfo(int index) {
        Flowapproval flowapproval = flowApprovals.get(index);
        String name = flowapproval.userInfor.Name;
        Intent intent = new Intent(this, SpecificApprovalOpinionActivity.class);
        intent.putExtra("apply", flowapproval);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * The notify adapter is created once here. Later refreshes pass the new flow to updateInform
     * instead of building a new adapter.
     */
    private void setExeUser() {
        setExeUserVisible();
        adapterInform = new ApplyDetailInformMeAdapter(this, yqflowInfo, dbSevice);
        listView_inform.setAdapter(adapterInform);
    }

    // When "show" is true the executor section is hidden
    private void setExeUserVisible() {
        boolean show = false;
        // Handlestate 2 or 3 hides the executor section. Handlestate 6 hides it for flowtype 2,
        // and for flowtype 1 only when the flow has no handle record. Every other case shows it.
        if (yqflowInfo.handlestate == 2 || yqflowInfo.handlestate == 3) {
            show = true;
        } else if (yqflowInfo.handlestate == 6) {
            if (yqflowInfo.flowtype == 2) {
                show = true;
            } else if (yqflowInfo.flowtype == 1) {
                show = !dbSevice.isHasFlowHandleRecord(yqflowInfo.ID);
            } else {
                show = false;
            }
        }

        if (show) {
            flow_exec_user.setVisibility(View.GONE);
        } else {
            flow_exec_user.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text shown in txtType in the applicant header.
     */
    protected abstract String getFlowType();

    /**
     * Text for the right title button; an empty or null value leaves the button unset.
     */
    protected abstract String getRightMenu();

    /**
     * An explicit from tag takes priority. Without one, the flow's flags pick the bar, checked in
     * the order sendFlag, handleflag, approvflag. For example, from "" with sendFlag 0 and
     * handleflag 1 gives the inform bar. If nothing matches, flowBar receives an empty list.
     */
    private void setBottomBar() {
        menus.clear();
        if (from.equals("approval")) {
            configApprovalBar();
        } else if (from.equals("apply")) {
            configMyApplyBar();
        } else if (from.equals("inform")) {
            configInformBar();
        } else if (yqflowInfo.sendFlag == 1) {
            configMyApplyBar();
        } else if (yqflowInfo.handleflag == 1) {
            configInformBar();
        } else if (yqflowInfo.approvflag == 1) {
            configApprovalBar();
        }
        flowBar.setData(menus);
    }

    /**
     * Empty or null labels are dropped, so config methods can pass a label that is sometimes empty
     * without checking it themselves.
     */
    protected void addMenu(String menuName) {
        if (TextUtils.isEmpty(menuName)){
            return;
        }
        menus.add(menuName);
    }

    /**
     * The three config methods run after menus is cleared and add their labels through addMenu.
     * The labels must match the strings onMenuClick compares against.
     */
    protected abstract void configMyApplyBar();

    protected abstract void configApprovalBar();

    protected abstract void configInformBar();

    /**
     * If the sender is missing from the local user table, the whole header stays unset, including
     * the name, urgent tag, time and type, not just the avatar.
     */
    private void setApplyUserInfo() {
        final UserInfor us = dbSevice.getUserInfor(yqflowInfo.sendUser);
        if (us == null) {
            return;
        }
        // The icon path is prefixed with the server base that QIhuaAPP.getSeverUrl returns for
        // that path.
        String headImgUrl = QIhuaAPP.getSeverUrl(us.user_icon) + us.user_icon;
        Glide.with(QIhuaAPP.getInstance())
                .load(headImgUrl)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(imgHead);

        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (us != null) {
                    // A Deleted value of 1 shows a toast instead of opening the profile.
                    if (us.Deleted == 1) {
                        Toast.makeText(view.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                startActivity(new Intent(AbsApplyDetailActivity.this, UserInforAcitvity.class).putExtra("User", us));
            }
        });
        txtName.setText("" + yqflowInfo.sendname);
        if (yqflowInfo.isFast == 1) {
            urgent.setVisibility(View.VISIBLE);
        } else {
            urgent.setVisibility(View.GONE);
        }
        selector.setText("" + StringUtils.getNewsData(yqflowInfo.crtime));
        txtType.setText(getFlowType());
    }

    /**
     * DecodeFileUrl is called on docfile with indexes 0, 1 and 2, and the results are used as the
     * path, display name and size.
     */
    private void setAttachment() {
        if (TextUtils.isEmpty(yqflowInfo.docfile)) {
            flow_attachment.setVisibility(View.GONE);
        } else {
            attachmentUrl = mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 0, 0);
            attachmentUrl = QIhuaAPP.getSeverUrl(attachmentUrl) + attachmentUrl;
            String fileName = mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 1, 0);
            String fileSize = mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 2, 0);
            // An empty size counts as 0; a size that is not a number makes Integer.valueOf throw.
            Integer intFileSize = TextUtils.isEmpty(fileSize) ? 0 : Integer.valueOf(fileSize);
            // An existing local copy replaces the server URL, so the thumbnail and the download
            // both read from disk.
            if (!TextUtils.isEmpty(yqflowInfo.localDocFile)) {
                if (new File(yqflowInfo.localDocFile).exists()) {
                    attachmentUrl = "file://" + yqflowInfo.localDocFile;
                }
            }

            // When IsPictureFile returns 1, the image itself is the thumbnail and name and size
            // are hidden. Any other value shows a type icon with the name and formatted size.
            int isPic = mQihuaJni.IsPictureFile(attachmentUrl);
            if (isPic == 1) {
                Glide.with(QIhuaAPP.getInstance()).load(attachmentUrl).placeholder(R.drawable.item_photo_false).into(file_image);
                tv_file_name.setVisibility(View.GONE);
                tv_file_count.setVisibility(View.GONE);
            } else {
                tv_file_name.setVisibility(View.VISIBLE);
                tv_file_count.setVisibility(View.VISIBLE);
                Utility.setFujianIcon(file_image, attachmentUrl);
                tv_file_name.setText(fileName);
                tv_file_count.setText(Utility.formatThemeSize(intFileSize));
            }
        }
        // The directory, loader and listener are set up even when there is no attachment. A row
        // that is GONE receives no taps.
        FileHelper.creatDir(Constent.FLOW_ATTACHMENT_PATH);
        loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 100);
        flow_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decodes the raw path again instead of using attachmentUrl, so this picture check
                // ignores the local copy and the server prefix.
                String fileUrl = mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 0, 0);
                if (mQihuaJni.IsPictureFile(fileUrl) == 1) {
                    switchToBrowsePhoto();
                } else {
                    dowloadFile();
                }
            }
        });
    }

    /**
     * Start time of the last download, used to ignore taps within 500 ms of it.
     */
    private long lastTime = 0;

    private void dowloadFile() {
        // A result of 0 shows a no-network toast, 1 downloads at once, and any other value asks
        // for confirmation, since the prompt says the network is not wifi.
        int result = Utility.isNetworkAvailable(this);
        if (result == 0) {
            showToast("网络无法连接");
        } else if (result == 1) {
            long curTime = System.currentTimeMillis();
            // For example, a tap 300 ms after a started download is ignored, while one 600 ms
            // after it starts another download.
            if (curTime - lastTime > 500) {
                // The target is FLOW_ATTACHMENT_PATH plus the file name taken from the URL, so the
                // same URL always maps to the same local file.
                loadFileUtil.loadFileBS(attachmentUrl, Constent.FLOW_ATTACHMENT_PATH + FileUtils.UrlFileName(attachmentUrl));
                lastTime = curTime;
            }
        } else {
            new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isLeftBtn) {
                    // The download runs only when the callback reports the left button, with the
                    // same 500 ms guard as the direct path.
                    if (isLeftBtn) {
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastTime > 500) {
                            loadFileUtil.loadFileBS(attachmentUrl, Constent.FLOW_ATTACHMENT_PATH + FileUtils.UrlFileName(attachmentUrl));
                            lastTime = curTime;
                        }
                    }
                }
            }, this);
        }
    }

    /**
     * Hands the photo browser the decoded raw path, not attachmentUrl.
     */
    private void switchToBrowsePhoto() {
        Intent intent = new Intent(this, browPhotoAcitivity.class);
        intent.putExtra("Url", mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 0, 0));
        startActivity(intent);
    }

    /**
     * Only the back area and the instructions link are handled; other view ids fall through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.approval_instructions:
                // The instructions page URL is looked up by flow type.
                String intoWebviewpageURL = dbSevice.getFlowInstructionUrl(yqflowInfo.flowtype);
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", intoWebviewpageURL)
                        .putExtra("key_webviewpagetitle", "审批说明")
                        .putExtra("titleType", "flow_instruction"));
                break;
        }
    }

    /**
     * Dispatches on the exact label text, so labels from subclasses must match these strings;
     * message labels only need to contain 留言.
     */
    @Override
    public void onMenuClick(String menuName) {
        if (menuName.equals("撤回")) {
            revokeFlow();
        } else if (menuName.equals("修改")) {
            modifyFlow();
        } else if (menuName.equals("同意")
                || menuName.equals("不同意")
                || menuName.equals("驳回")) {
            addHandleReason(menuName);
        } else if (menuName.equals("无法办理")) {
            addHandleReason(menuName);
        } else if (menuName.contains("留言")) {
            leaveMessage();
        }
    }

    /**
     * onActivityResult rebuilds the bottom bar on any return from this screen, whatever the result
     * code.
     */
    private void leaveMessage() {
        Intent intent = new Intent(this, ApplyMessageActivity.class);
        intent.putExtra("flowID", yqflowInfo.ID);
        startActivityForResult(intent, LEAVE_MSG_REQUEST_CODE);
    }

    /**
     * Once confirmed, a loading dialog is shown and the revoke request is sent. HanderRecvMsg
     * closes the dialog when the reply arrives.
     */
    private void revokeFlow() {
        new UIAlertView().show("撤回申请", "确定要撤回申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isLeftBtn) {
                if (isLeftBtn) {
                    showLoadingDialog();
                    mQihuaJni.RevokeFlow(yqflowInfo.ID);
                }
            }
        }, this);
    }

    /**
     * Reloads the flow first, so a revoke that happened after the screen opened is caught before
     * the input screen opens.
     */
    private void addHandleReason(String title) {
        yqflowInfo = dbSevice.getFlowInfoByID(flowId);
        if (yqflowInfo.revoke == 1) {
            showToast("申请已撤回");
            return;
        }
        // state stays 0 for 无法办理, which uses its own request code and ends in FlowFinish rather
        // than ApproveFlow.
        int state = 0;
        int handleType = HANDLE_FLOW_REQUEST_CODE;
        String notice = "";
        Intent intent = new Intent(this, InputCommentsActivity.class);
        if (title.equals("同意")) {
            state = 1;
            // If getApprovalUsersState finds an approver after the current user, the notice says
            // the flow moves to the next level. Otherwise it says the flow goes to the notified
            // handler.
            notice = getApprovalUsersState() ? "您确认后将跳转到下一级审批" : "您确认后将转到知会人办理";
        } else if (title.equals("不同意")) {
            state = 2;
            notice = "申请将退回给申请人";
        } else if (title.equals("驳回")) {
            state = 3;
            notice = "申请将返回给申请人";
        } else if (title.equals("无法办理")) {
            notice = "提交后申请流程全部结束";
            handleType = DISABLE_HANDLE_FLOW_REQUEST_CODE;
            // For 无法办理, a non-empty name from FlowUtils means someone already handled the flow. A
            // toast then names them and the input screen is not opened.
            String approveName = FlowUtils.getFlowHandledName(dbSevice, yqflowInfo.ID, title);
            if (!TextUtils.isEmpty(approveName)) {
                Toast.makeText(this, "该申请已被" + approveName + "处理", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        intent.putExtra("state", state);
        intent.putExtra("title", title);
        intent.putExtra("notice", notice);
        startActivityForResult(intent, handleType);
    }

    /**
     * Only flowtype 1 and flowtype 2 are mapped to an edit form; the current flow is passed to it
     * as the YqflowInfo extra.
     */
    private void modifyFlow() {
        Intent intent = null;
        if (yqflowInfo.flowtype == 1) {
            intent = new Intent(this, AddVehicleApply.class);
        }
        if (yqflowInfo.flowtype == 2) {
            intent = new Intent(this, AddChapterApply.class);
        }
        intent.putExtra("YqflowInfo", yqflowInfo);
        startActivity(intent);
    }

    /**
     * Approve and cannot-handle results act only on RESULT_OK, so cancelling the input screen
     * sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HANDLE_FLOW_REQUEST_CODE && resultCode == RESULT_OK) {
            approveFlow(data);
        } else if (requestCode == DISABLE_HANDLE_FLOW_REQUEST_CODE && resultCode == RESULT_OK) {
            disableHandleFlow(data);
        } else if (requestCode == LEAVE_MSG_REQUEST_CODE) {
            setBottomBar();
        }
    }

    /**
     * The reason defaults to an empty string, and FlowFinish is called with the stored flowId, 0
     * and that reason.
     */
    private void disableHandleFlow(Intent data) {
        if (data != null) {
            showLoadingDialog();
            String reason = data.getStringExtra("reason");
            reason = TextUtils.isEmpty(reason) ? "" : reason;
            mQihuaJni.FlowFinish(this.flowId, 0, reason);
        }
    }

    /**
     * state comes back from the input screen, defaulting to 0, and is sent with the flow id and
     * reason.
     */
    private void approveFlow(Intent data) {
        if (data != null) {
            showLoadingDialog();
            int state = data.getIntExtra("state", 0);
            String reason = data.getStringExtra("reason");
            reason = TextUtils.isEmpty(reason) ? "" : reason;
            mQihuaJni.ApproveFlow(flowId, state, reason);
        }
    }

    @Override
    public void HanderRecvMsg(int Msgid, int params1, int params2, String params3, String params4, String params5) {
        super.HanderRecvMsg(Msgid, params1, params2, params3, params4, params5);
        switch (Msgid) {
            case 200702:
                dismissDialog();
                if (params1 == 0) {
                    Toast.makeText(this, "撤回成功", Toast.LENGTH_SHORT).show();
                    updateFlowView();
                } else {
                    Toast.makeText(this, "撤回失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200703:
                dismissDialog();
                if (params1 == 0) {
                    updateFlowView();
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200708:
                dismissDialog();
                if (params1 == 0) {
                    updateFlowView();
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200709:
                dismissDialog();
                if (params1 == 0) {
                    // On success this case also calls SetSeeInfo with 10 and the flow id before
                    // refreshing. Unlike the other cases, a non-zero params1 shows no toast.
                    mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
                    updateFlowView();
                }
                break;
        }
    }

    /**
     * Reloads the flow and reapplies only the parts that depend on its state. The header,
     * department, reason, attachment and subclass section are not redrawn, and initFlowInfoView is
     * not called again.
     */
    protected void updateFlowView() {
        yqflowInfo = dbSevice.getFlowInfoByID(flowId);
        setExeUserVisible();
        setBottomBar();
        getApprovalUsers();
        setRightMenu();
        // adapterInform is created in setExeUser during onCreate; the check covers a call made
        // before it exists.
        if (adapterInform != null) {
            adapterInform.updateInform(yqflowInfo);
        }
        setApplyUserState();
    }

}
