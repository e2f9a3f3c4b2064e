package com.ixvivik.qihua.soft.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.MyApproval.MyApprovalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 办事申请
 */
public class ApplyForOffice extends BaseActivity implements View.OnClickListener {
	private RelativeLayout titleLeft;
	private TextView titlecontext;
	private RelativeLayout rMyApply;
	private RelativeLayout rMyApprove;
	private RelativeLayout rInformMe;
    private ImageView newApply;

    private TextView applyNoRead;
    private TextView approveNoRead;
    private TextView informNoRead;
    private TextView tvApplyContent;
    private TextView tvApproveContent;
    private TextView tvInformContent;
    private LinearLayout apply_not_read;
    private LinearLayout approve_not_read;
    private LinearLayout inform_not_read;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfor_office);
		initView();
	}
	/**
	 * 功能：初始化
	 * */
	private void initView() {
		titleLeft= (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titlecontext= (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("办事申请");

		rMyApply = (RelativeLayout) findViewById(R.id.rMyApply);
		rMyApprove= (RelativeLayout) findViewById(R.id.rMyApprove);
		rInformMe= (RelativeLayout) findViewById(R.id.rInformMe);
        newApply = (ImageView) findViewById(R.id.img_newApply);

        applyNoRead = (TextView) findViewById(R.id.applyNoRead);
        approveNoRead = (TextView) findViewById(R.id.approveNoRead);
        informNoRead = (TextView) findViewById(R.id.informNoRead);

        apply_not_read = (LinearLayout) findViewById(R.id.apply_not_read);
        approve_not_read = (LinearLayout) findViewById(R.id.approve_not_read);
        inform_not_read = (LinearLayout) findViewById(R.id.inform_not_read);

        tvApplyContent = (TextView) findViewById(R.id.tvApplyContent);
        tvApproveContent = (TextView) findViewById(R.id.tvApproveContent);
        tvInformContent = (TextView) findViewById(R.id.tvInformContent);

		//添加点击事件
		titleLeft.setOnClickListener(this);
        newApply.setOnClickListener(this);
        rMyApply.setOnClickListener(this);
        rMyApprove.setOnClickListener(this);
        rInformMe.setOnClickListener(this);
	}

     //设置未读界面
    private void setUnreadView(){
        int mynum = dbSevice.getFlowInfoNotReadCount(1);
        int approvenum = dbSevice.getFlowInfoNotReadCount(2);
        int Informnum = dbSevice.getFlowInfoNotReadCount(3);
        applyNoRead.setText("未读（"+mynum+"）");
        approveNoRead.setText("未读（"+approvenum+"）");
        informNoRead.setText("未读（"+Informnum+"）");

        if(mynum > 0){
            apply_not_read.setVisibility(View.VISIBLE);
        }else{
            apply_not_read.setVisibility(View.GONE);
        }
        approve_not_read.setVisibility(View.GONE);
        if(Informnum > 0){
            inform_not_read.setVisibility(View.VISIBLE);
        }else{
            inform_not_read.setVisibility(View.GONE);
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
        setUnreadView();
        setUnHandelView();
	}

    //设置正在处理界面
    private void setUnHandelView() {
        int mynum = dbSevice.getUnhandleFlowCount(1, mQihuaJni.GetUserID());
        int approvenum = dbSevice.getUnhandleFlowCount(2, mQihuaJni.GetUserID());
        int Informnum = dbSevice.getUnhandleFlowCount(3, mQihuaJni.GetUserID());
        tvApplyContent.setText(mynum + "个申请审批中");
        tvApproveContent.setText(approvenum+"个申请待审批");
        tvInformContent.setText(Informnum+"个申请待办理");
    }

    /**
	 * 功能：点击
	 * */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()){
			case R.id.title_layout_leftRel://左上角返回
				finish();
				break;
            case R.id.img_newApply://发起新申请

                if (FastClickUtil.isFastClick()) {
                    return;
                }
                intent = new Intent(this,ChooseApplyTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.rMyApply://我的申请
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                intent = new Intent(this,MyApplyActivity.class);
                startActivity(intent);
                break;
            case R.id.rMyApprove://我的审批
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                intent = new Intent(this,MyApprovalActivity.class);
                startActivity(intent);
                break;
            case R.id.rInformMe://通知我的
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                intent = new Intent(this,InformMeActivity.class);
                startActivity(intent);
                break;
		}
	}

}
