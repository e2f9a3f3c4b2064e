/*
 * Shows the detail page of a vehicle-use request and drives its handling actions. The base class
 * calls initFlowInfoView to fill the car fields from yqflowInfo. It calls the config*Bar methods
 * to build the bottom menu from the flow's handlestate, its revoke flag and the current user's
 * approval state. Menu taps reach onMenuClick, which opens the comment, arrange-vehicle or fill-in
 * screen, each under its own request code. onActivityResult then either sends a cancel through
 * mQihuaJni or refreshes the page with updateFlowView.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation;

public class ApplyCarDetailActivity extends AbsApplyDetailActivity {

    /**
     * These request codes tell onActivityResult which child screen has returned, so the three
     * values must stay distinct.
     */
    private final int CANCEL_FLOW_REQUEST_CODE = 200; //取消申请
    private final int ARRANGE_CAR_REQUEST_CODE = 201; //安排车辆
    private final int CLOSE_CAR_REQUEST_CODE = 202; //填写用车信息

    private TextView tv_vehicle_type;  //车辆申请类型
    private TextView start_time; //开始时间
    private TextView tv_vehicle_endTime;//结束时间
    private TextView edit_place_start;   //出发地点
    private TextView edit_bourn;   //目的地
    private TextView edit_way_to_place;  //途经地点
    private TextView edit_person_count; //乘车人数
    /**
     * This driver row starts out hidden, and only setFlowInfo shows it, when the driver id
     * resolves to a stored user.
     */
    private LinearLayout rl_car_parent_driver;
    private TextView tv_vehicle_driver; //车辆驾驶

    @Override
    protected void initFlowInfoView(){
        tv_vehicle_type =  findViewById(R.id.tv_vehicle_type);
        start_time =  findViewById(R.id.start_time);
        tv_vehicle_endTime =  findViewById(R.id.tv_vehicle_endTime);
        edit_place_start =  findViewById(R.id.edit_place_start);
        edit_bourn =  findViewById(R.id.edit_bourn);
        edit_way_to_place =  findViewById(R.id.edit_way_to_place);
        edit_person_count =  findViewById(R.id.edit_person_count);
        rl_car_parent_driver = findViewById(R.id.ll_car_parent_driver);
        tv_vehicle_driver =  findViewById(R.id.tv_vehicle_driver);
        // setFlowInfo writes into every view looked up above, so it has to run after all the
        // findViewById calls.
        setFlowInfo();
    }

    private void setFlowInfo(){
        // The subtype name is looked up by the flow type together with the car-use type, and the
        // empty-string prefix turns the value into text.
        tv_vehicle_type.setText("" + dbSevice.getFlowSubtypeByTypeID(yqflowInfo.flowtype, yqflowInfo.useCarType).name);
        if(!TextUtils.isEmpty(yqflowInfo.startTime)){ //开始时间
            // Keeps only the first 16 characters, so a full timestamp with seconds is shown down
            // to hours and minutes.
            start_time.setText("" + yqflowInfo.startTime.substring(0,16));
        }
        String endTime = yqflowInfo.endTime;
        if(!TextUtils.isEmpty(yqflowInfo.endTime)){ //结束时间
            // The all-zero timestamp means no end time and is shown blank; a real end time is cut
            // to 16 characters like the start time.
            if(yqflowInfo.endTime.equals("0000-00-00 00:00:00")){
                endTime = "";
            }else{
                endTime = "" + yqflowInfo.endTime.substring(0,16);
            }
        }
        tv_vehicle_endTime.setText("" + endTime);
        edit_place_start.setText("" + yqflowInfo.fromPlace);
        edit_bourn.setText("" + yqflowInfo.toPlace);
        edit_way_to_place.setText("" + yqflowInfo.passPlace);
        // Appends the unit 人 to the passenger count.
        edit_person_count.setText(yqflowInfo.personCount + "人");
        if(!TextUtils.isEmpty(yqflowInfo.driverMan)){
            // driverMan holds a numeric user id as text, which is parsed before the local user
            // lookup; if no user is found, the driver row stays hidden.
            UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(yqflowInfo.driverMan));
            if(userInfor != null){
                rl_car_parent_driver.setVisibility(View.VISIBLE);
                tv_vehicle_driver.setText(userInfor.Name);
            }
        }
    }

    @Override
    protected String getFlowType() {
        return "车辆申请";
    }

    @Override
    protected String getRightMenu() {
        // The dispatch-slip menu needs all three: flow type 1, handle state 7 or 4, and either
        // sendFlag or handleflag set to 1; otherwise the null return means no right menu.
        if(yqflowInfo.flowtype == 1){
            if((yqflowInfo.handlestate == 7 || yqflowInfo.handlestate == 4)){
                if(yqflowInfo.sendFlag == 1 || yqflowInfo.handleflag == 1){
                    return "派车单";
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_layout_rightRel:
                // The slip is not produced on the device; tapping the right title button only
                // tells the user to export it from the PC client.
                showToast("请在pc端导出派车单");
                break;
        }
    }

    @Override
    protected int getFlowInfoRes() {
        return R.layout.apply_car_info;
    }


    @Override
    protected void configInformBar(){
        // Handlers see 安排车辆 and 无法办理 in state 1 and only 填写用车信息 in state 7; the message entry,
        // with the count from getLeaveMsgCount appended, is added in every state.
        switch (yqflowInfo.handlestate){
            case 1:
                addMenu("安排车辆");
                addMenu("无法办理");
                break;
            case 7: //填写用车信息
                addMenu("填写用车信息");
                break;
        }
        String msgCount = getLeaveMsgCount();
        addMenu("留言" + msgCount);
    }

    @Override
    protected void configApprovalBar(){
        // The three decision buttons appear only while this user's approval record for the flow
        // has state 0.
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
        // When revoke is 1 only 修改 is shown, with no message entry; otherwise the button depends
        // on handlestate, and states not listed get only the message entry.
        if(yqflowInfo.revoke == 1){
            addMenu("修改");
        }else{
            switch (yqflowInfo.handlestate){
                case 0:
                    addMenu("撤回");
                    break;
                case 1:
                case 7:
                    addMenu("取消用车");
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
        // The base class handles the shared titles first; this override adds only the car-specific
        // ones, and any other title does nothing here.
        super.onMenuClick(title);
        if(title.equals("取消用车")){
            cancelUseCar(title);
        }else if(title.equals("安排车辆")){  //安排车辆
            arrangeCar();
        }else if(title.equals("填写用车信息")){
            carFlowCompleteInfo();
        }
    }

    /**
     * 用车信息完善
     */
    private void carFlowCompleteInfo(){
        // Reads the flow record again from the database and checks it before opening the form.
        YqflowInfo info = dbSevice.getFlowInfoByID(flowId);
        // State 6 leads to the applicant-cancelled toast, and the form is not opened.
        if(info.handlestate == 6){
            Toast.makeText(this, "申请人已取消用车", Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-empty name means someone has already recorded the 填写用车信息 step, so the form is
        // blocked and that name is shown.
        String handleName = FlowUtils.getFlowHandledName(dbSevice,info.ID,"填写用车信息");
        if(!TextUtils.isEmpty(handleName)){
            Toast.makeText(this,"该申请已被" + handleName + "处理",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, TheCarFillingInformation.class);
        intent.putExtra("yq",info);
        startActivityForResult(intent, CLOSE_CAR_REQUEST_CODE);
    }

    /**
     * 安排用车
     */
    private void arrangeCar(){
        // Uses the same guard sequence as carFlowCompleteInfo, but checks the 安排车辆 step.
        YqflowInfo info = dbSevice.getFlowInfoByID(flowId);
        if(info.handlestate == 6){
            Toast.makeText(this, "申请人已取消用车", Toast.LENGTH_SHORT).show();
            return;
        }
        String handleName = FlowUtils.getFlowHandledName(dbSevice,info.ID,"安排车辆");
        if(!TextUtils.isEmpty(handleName)){
            Toast.makeText(this,"该申请已被" + handleName + "处理",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, ArrangeVehicleActivity.class);
        intent.putExtra("yq",info);
        startActivityForResult(intent, ARRANGE_CAR_REQUEST_CODE);
    }

    /**
     * 取消用车
     */
    private void cancelUseCar(String title) {
        Intent intent = new Intent(this, InputCommentsActivity.class);
        // The menu title and a hint are passed to InputCommentsActivity, and the reason typed
        // there comes back under CANCEL_FLOW_REQUEST_CODE.
        intent.putExtra("title", title);
        intent.putExtra("hint", "填写取消原因（非必填，最多200字）");
        startActivityForResult(intent, CANCEL_FLOW_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data sends the cancel, and a missing or empty reason is
        // replaced by an empty string before FlowCancel.
        if (requestCode == CANCEL_FLOW_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                showLoadingDialog();
                String reason = data.getStringExtra("reason");
                if (TextUtils.isEmpty(reason)) {
                    reason = "";
                }

                mQihuaJni.FlowCancel(yqflowInfo.ID, reason);
            }
        }

        // The arrange and fill-in results refresh the page whenever data comes back, whatever the
        // resultCode.
        if(requestCode == ARRANGE_CAR_REQUEST_CODE){
            if(data != null){
                updateFlowView();
            }
        }

        if(requestCode == CLOSE_CAR_REQUEST_CODE){
            if(data != null){
                updateFlowView();
            }
        }
    }
}
