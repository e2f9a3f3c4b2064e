/*
 * Shows the detail page of a seal-use request, with the seal subtype name and the count. It plugs
 * into the base detail activity the same way the car page does. initFlowInfoView fills the fields,
 * and the config*Bar methods choose menu entries from handlestate, the revoke flag and the user's
 * approval state. onMenuClick handles 确认办理 and 取消用章, and each of these collects an optional reason
 * in InputCommentsActivity. onActivityResult then sends FlowCancel or FlowFinish through
 * mQihuaJni, depending on the request code.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplySealDetailActivity extends AbsApplyDetailActivity {

    /**
     * These request codes let onActivityResult tell the cancel form apart from the confirm form.
     */
    private final int CANCEL_FLOW_REQUEST_CODE = 200; //取消申请
    private final int HANDLE_FLOW_REQUEST_CODE = 201; //处理流程

    private TextView tv_chapter_type;
    private TextView edit_person_count;
    private List<FlowType> flowTypes = new ArrayList<>();

    @Override
    protected void initFlowInfoView(){

        tv_chapter_type = findViewById(R.id.tv_chapter_type);
        edit_person_count = findViewById(R.id.edit_person_count);

        setFlowInfo();
    }

    private void setFlowInfo(){

        // The subtype name is looked up by the flow type together with sealType.
        tv_chapter_type.setText(""+dbSevice.getFlowSubtypeByTypeID(yqflowInfo.flowtype,yqflowInfo.sealType).name);
        edit_person_count.setText(""+yqflowInfo.sealCount);
    }

    @Override
    protected String getFlowType() {
        return "用章申请";
    }

    @Override
    protected String getRightMenu() {
        // Seal requests never have a right title menu.
        return null;
    }

    @Override
    protected int getFlowInfoRes() {
        return R.layout.apply_seal_info;
    }

    @Override
    protected void configInformBar(){
        // Handlers get 确认办理 and 无法办理 only while handlestate is 1; the message entry is always
        // added.
        if(yqflowInfo.handlestate == 1){
            addMenu("确认办理");
            addMenu("无法办理");
        }
        String msgCount = getLeaveMsgCount();
        addMenu("留言" + msgCount);
    }

    @Override
    protected void configApprovalBar(){
        if(dbSevice.getflowapprovalState(flowId, mQihuaJni.GetUserID()).state == 0){
            addMenu("同意");
            addMenu("不同意");
            addMenu("驳回");
        }
        String msgCount = getLeaveMsgCount();
        addMenu("留言" + msgCount);
    }

    @Override
    protected void configMyApplyBar(){
        // When revoke is 1 only 修改 is shown, with no message entry; otherwise state 1 offers 取消用章,
        // states 2, 3 and 5 offer 修改, and state 0 offers 撤回.
        if(yqflowInfo.revoke == 1){
            addMenu("修改");
        }else{
            switch (yqflowInfo.handlestate){
                case 0:
                    addMenu("撤回");
                    break;
                case 1:
                    addMenu("取消用章");
                    break;
                case 2:
                case 5:
                case 3:
                    addMenu("修改");
                    break;

            }
            String msgCount = getLeaveMsgCount();
            addMenu("留言" + msgCount);
        }
    }

    @Override
    public void onMenuClick(String title){
        // The base class handles the shared titles first; this override adds only 确认办理 and 取消用章.
        super.onMenuClick(title);
        if(title.equals("确认办理")){  //确认办理
            sureType();
        }else if(title.equals("取消用章")){ //取消用章
            cancelFlow(title);
        }
    }

    /**
     * 取消申请
     */
    private void cancelFlow(String title){
        Intent intent = new Intent(this, InputCommentsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", "填写取消原因（非必填，最多200字）");
        startActivityForResult(intent, CANCEL_FLOW_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel result that carries data sends FlowCancel with the typed reason, or with an
        // empty string if none was entered.
        if(requestCode == CANCEL_FLOW_REQUEST_CODE && resultCode == RESULT_OK){
            showLoadingDialog();
            if(data != null) {
                showLoadingDialog();
                String reason = data.getStringExtra("reason");
                if (TextUtils.isEmpty(reason)) {
                    reason = "";
                }

                mQihuaJni.FlowCancel(yqflowInfo.ID, reason);
            }

        }else if(requestCode == HANDLE_FLOW_REQUEST_CODE && resultCode == RESULT_OK){
            showLoadingDialog();
            String reason = data.getStringExtra("reason"); //填写的原因
            if (TextUtils.isEmpty(reason)) {
                reason = "";
            }
            mQihuaJni.FlowFinish(yqflowInfo.ID,1,reason);
        }
    }

    /**
     * 确认办理
     */
    private void sureType(){
        // Checks the stored record first: state 6 shows the applicant-cancelled toast and stops
        // here.
        YqflowInfo info = dbSevice.getFlowInfoByID(flowId);
        if(info.handlestate == 6){
            Toast.makeText(this, "申请人已取消用章", Toast.LENGTH_SHORT).show();
            return;
        }
        //判断是否已被其它人处理
        String handleName = FlowUtils.getFlowHandledName(dbSevice,yqflowInfo.ID,"确认办理");
        if(!TextUtils.isEmpty(handleName)){
            Toast.makeText(this,"该申请已被" + handleName + "处理",Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirm form opens only after both checks have passed.
        handleFlow();
    }

    public void handleFlow() {
        // A title, a notice line and a hint are passed to the form, and the reason typed there
        // returns under HANDLE_FLOW_REQUEST_CODE.
        Intent intent = new Intent(this, InputCommentsActivity.class);
        intent.putExtra("title", "确认办理");
        intent.putExtra("notice","提交后申请流程全部结束");
        intent.putExtra("hint", "填写原因（非必填，最多200字）");
        startActivityForResult(intent, HANDLE_FLOW_REQUEST_CODE);
    }

}
