/*
 * Assigns a car and a driver to the flow record passed in the "yq" extra. The two rows open
 * ChooseVehicle and ChooseDriver for a result, and onActivityResult fills the labels and driverID.
 * Confirm validates those labels and sends FlowOutCar. When reply 200706 arrives with param1 0,
 * the screen returns its starting intent and closes; any other param1 shows a failure toast.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.FastClickUtil;

public class ArrangeVehicleActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout titleLeft,titleRight,carNmb,drvier;
	private TextView  titlecontext,tv_inChapter_person ;
	private TextView car_nmb,driver_name;
	private EditText edit_content;
	private Context context;
	/**
	 * Replaced in onCreate by the "yq" extra. Its ID identifies the record in FlowOutCar.
	 */
	YqflowInfo yq = new YqflowInfo();
	/**
	 * Stays 0 until ChooseDriver returns a selection.
	 */
	int driverID = 0;
	String carNumber = "";
	private TextView tvRight;
	/**
	 * Request codes that let onActivityResult tell the driver picker's result from the vehicle
	 * picker's.
	 */
	private static final int DRIVER_NUM = 160;
	private static final int CAR_NMB = 161;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrnge_vehicle_activity);
		context = this;
		yq  = (YqflowInfo) getIntent().getSerializableExtra("yq");
		// Without a "yq" extra, initView is skipped, so no views are bound and no click listeners
		// are set.
		if (yq == null) {
			return;
		}
		initView();
	}
	private void initView() {
		titleLeft = (RelativeLayout) this.findViewById(R.id.title_layout_leftRel);
		titleRight = (RelativeLayout) this.findViewById(R.id.title_layout_rightRel);
		titleRight.setVisibility(View.VISIBLE);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setText("确定");
		tvRight.setTextSize(16);
		titlecontext = (TextView) this.findViewById(R.id.title_layout_title);
		titlecontext.setText("安排车辆");
		
		carNmb = (RelativeLayout) findViewById(R.id.rl_chapter_parent_type);
		drvier = (RelativeLayout) findViewById(R.id.rl__chapter_parent_count);
		car_nmb = (TextView) findViewById(R.id.chapter_nmb);
		tv_inChapter_person = (TextView) findViewById(R.id.tv_inChapter_person);
		driver_name = (TextView) findViewById(R.id.driver_name);
		String driver = "";
		// driverMan holds a user id as a string. A non-numeric value throws NumberFormatException
		// in parseInt.
		if(!TextUtils.isEmpty(yq.driverMan)){
			UserInfor info = dbSevice.getUserInfor(Integer.parseInt(yq.driverMan));
			if (info != null) {
				driver = info.Name;
			}
		}
		// The hint naming the applicant's chosen driver appears only when that id resolves to a
		// user with a name; otherwise the row is hidden.
		if(!TextUtils.isEmpty(driver)){
			driver_name.setText("申请人选择"+driver+"为驾驶员");
		}else{
			driver_name.setVisibility(View.GONE);
		}
		edit_content=(EditText) findViewById(R.id.edit_content);

		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		carNmb.setOnClickListener(this);
		drvier.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.title_layout_rightRel:
			if (FastClickUtil.isFastClick()) {
				return;
			}
			String plateNumber = car_nmb.getText().toString();
			// Validation reads the label texts, so the driver label, not driverID, decides whether
			// a driver counts as chosen.
			String driverName = tv_inChapter_person.getText().toString();
			if(TextUtils.isEmpty(plateNumber)){
				showToast("请填写车牌号");
			}else if(TextUtils.isEmpty(driverName)){
				showToast("请选择驾驶员");
			}else{
				showLoadingDialog("");
				mQihuaJni.FlowOutCar(yq.ID, driverID, plateNumber, ""+edit_content.getText().toString());
			}
			break;
		case R.id.rl__chapter_parent_count:
			if (FastClickUtil.isFastClick()) {
				return;
			}
			Intent driverIntent = new Intent(context, ChooseDriver.class);
			startActivityForResult(driverIntent,DRIVER_NUM);
			break;
		case R.id.rl_chapter_parent_type:
			if (FastClickUtil.isFastClick()) {
				return;
			}
			Intent vehicleIntent = new Intent(context, ChooseVehicle.class);
			startActivityForResult(vehicleIntent,CAR_NMB);
			break;
		default:
			break;
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChooseDriver finishes with result code 0, which equals RESULT_CANCELED, so only the
		// presence of data is tested. A missing "chooseDriver" extra yields driverID 0.
		if (requestCode == DRIVER_NUM && data !=null) {
			driverID = data.getIntExtra("chooseDriver",0);
			UserInfor uf = dbSevice.getUserInfor(driverID);
			if (uf != null) {
				tv_inChapter_person.setText(""+uf.Name);
			}
		}
		if (requestCode == CAR_NMB && data !=null ) {
			// A result without "carI" keeps the previously chosen plate.
			if (data.getStringExtra("carI")!= null) {
				carNumber = data.getStringExtra("carI");
				car_nmb.setText(carNumber);
			}
		}
	}

	@Override
	public void HanderRecvMsg(int code, int param1, int param2, String data,
			String data2, String data3) {
		super.HanderRecvMsg(code, param1, param2, data, data2, data3);
		switch (code) {
		case 200706://安排车辆返回
			dismissDialog();
			if (param1 == 0) {
				// Hands the original starting intent back as the result, with code 0.
				setResult(0, getIntent());
				finish();
			}else{
				showToast("发送失败");
			}
			break;
		default:
			break;
		}
	}
}
