/*
 * Edits a vehicle record and submits it. The form may be prefilled from a "carinfo" extra. The two
 * popups write carType and carState straight into the shared carInfo, while setSubmit copies the
 * text fields into it only at submit time. After validation, the car is sent through mQihuaJni and
 * uploaded. When message 200704 arrives, carInfo is handed back to the caller and the screen
 * closes.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class AddCarActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout titleLeft,titleRight;
	private TextView  titlecontext;
	private TextView tvRight;
	private RelativeLayout rl_car_parent_type,ll_state_parent;
	private EditText edit_cph,edit_pp,edit_cx,edit_incarNmb,edit_content;
	private TextView car_type,zhuangtai;
	/**
	 * Reloaded each time the type popup opens. userCarTypeListener indexes into it, so popup
	 * positions must follow this list's order.
	 */
	private List<FlowType> useCarTypes = new ArrayList<FlowType>();
	/**
	 * Collects the popup choices and, at submit, the text fields. The same object is sent to
	 * AddCar and returned as the result extra.
	 */
	private CarInfo carInfo = new CarInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_activity);
		initView();
		initData();
	}
	private void initData() {
		// Defaults to state 1 with its matching label, so a new car is sent as state 1 unless the
		// state popup is used.
		carInfo.carState = 1;
		zhuangtai.setText("可派");
		// The optional "carinfo" extra fills the form. Only carState and carType are copied into carInfo here;
		// the text fields are read back from the views in setSubmit.
		CarInfo carinfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		if(carinfo != null){
			carInfo.carState = carinfo.carState;
			carInfo.carType = carinfo.carType;
			// Any state other than 1 shows the second label, which the popup maps to state 2.
			if (carinfo.carState == 1) {
				zhuangtai.setText("可派");
			}else{
				zhuangtai.setText("不可派");
			}
			edit_cph.setText(carinfo.carNumber);
			// Looks up the type in group 1, the same group the type popup lists. If nothing is
			// found the label stays empty, and submit then asks for a type.
			FlowType flowType = dbSevice.getFlowSubtypeByTypeID(1, carinfo.carType);
			car_type.setText(flowType != null ? ""+flowType.name : "");
			edit_pp.setText(carinfo.carBrand);
			edit_cx.setText(carinfo.carModel);
			// The concatenation shows an unset mileage as "0" rather than blank.
			edit_incarNmb.setText(""+carinfo.kmValue);
			edit_content.setText(carinfo.cardesc);
		}
	}
	private void initView() {
		titleLeft = (RelativeLayout) this.findViewById(R.id.title_layout_leftRel);
		titleRight = (RelativeLayout) this.findViewById(R.id.title_layout_rightRel);
		titleRight.setVisibility(View.VISIBLE);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setText("确定");
		tvRight.setTextSize(16);
		titlecontext = (TextView) this.findViewById(R.id.title_layout_title);
		titlecontext.setText("车辆详情");

		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		
		edit_cph=(EditText) findViewById(R.id.edit_cph);
		car_type = (TextView) findViewById(R.id.car_type);
		zhuangtai = (TextView) findViewById(R.id.zhuangtai);
		rl_car_parent_type = (RelativeLayout) findViewById(R.id.rl_car_parent_type);
		ll_state_parent = (RelativeLayout) findViewById(R.id.ll_state_parent);
		rl_car_parent_type.setOnClickListener(this);
		ll_state_parent.setOnClickListener(this);
		edit_pp=(EditText) findViewById(R.id.edit_pp);
		edit_cx=(EditText) findViewById(R.id.edit_cx);
		edit_incarNmb=(EditText) findViewById(R.id.edit_incarNmb);
		edit_content=(EditText) findViewById(R.id.edit_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.rl_car_parent_type:
			selectUserCarType();
			break;
		case R.id.ll_state_parent:
			selectUserCarState();
			break;
		case R.id.title_layout_rightRel://确定
			setSubmit();
			break;
		default:
			break;
		}	
	}
	private void selectUserCarState() {
		ListPopup listpopup = new ListPopup(this);
		// The list is shared with userCarStateListener. Clearing it first keeps repeated opens at
		// exactly two entries.
		carState.clear();
		carState.add("可派");
		carState.add("不可派");
		listpopup.show(ll_state_parent, carState, userCarStateListener);
	}
	private void setSubmit() {
		carInfo.carNumber = ""+edit_cph.getText().toString();
		carInfo.carBrand=""+edit_pp.getText().toString();
		carInfo.carModel=""+edit_cx.getText().toString();
		String incarNmb = edit_incarNmb.getText().toString();
		// An empty mileage keeps the current kmValue (0 or the prefilled value). Unparsable text
		// such as "12a" shows a toast and returns before anything is sent.
		if (!TextUtils.isEmpty(incarNmb)) {
			try {
				carInfo.kmValue= Integer.parseInt(incarNmb);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请填写正确的里程", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		carInfo.cardesc=""+edit_content.getText().toString();
		// The plate is checked before the type label, so when both are empty only the plate
		// message appears.
		if (TextUtils.isEmpty(carInfo.carNumber)) {
			Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(""+car_type.getText().toString())) {
			Toast.makeText(this, "请选择用车类型", Toast.LENGTH_SHORT).show();
		}
		else{
			// The dialog stays up until HanderRecvMsg receives 200704. Adding the car is followed
			// by an upload of the flow data.
			showLoadingDialog();
			mQihuaJni.AddCar(carInfo.carNumber, carInfo.carType, carInfo.carState, carInfo.carBrand, carInfo.carModel, carInfo.kmValue, carInfo.cardesc);
			mQihuaJni.UploadUserFlowInfoToServer();
		}
		
	}

	private void selectUserCarType() {
		ListPopup listpopup = new ListPopup(this);
		List<String> list = new ArrayList<String>();
		useCarTypes = dbSevice.getFlowSubtypeByType(1);
		for (FlowType  str : useCarTypes) {
			list.add(str.name);
		}
		listpopup.show(rl_car_parent_type, list, userCarTypeListener);
	}
	List<String> carState = new ArrayList<String>();
	private ListPopup.ClickItemListener userCarStateListener = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int i) {
			zhuangtai.setText(carState.get(i));
			// Popup position 0 becomes state 1 and position 1 becomes state 2, matching the order
			// the labels were added.
			carInfo.carState = i+1;
		}
	};
	
	private ListPopup.ClickItemListener userCarTypeListener = new ListPopup.ClickItemListener() {
		
		@Override
		public void onClick(int i) {
			car_type.setText(useCarTypes.get(i).name);
			// Stores the subtype id, not the popup index.
			carInfo.carType = useCarTypes.get(i).subtype;
		}
	};

	@Override
	public void HanderRecvMsg(int code, int param1, int param2, String data,
			String data2, String data3) {
		super.HanderRecvMsg(code, param1, param2, data, data2, data3);
		switch (code) {
		case 200704://添加车辆返回
			dismissDialog();
			// A "type" extra of 1 returns the car under "car2"; any other value, including a
			// missing extra, returns it under "car". param1 is not inspected here.
			if (getIntent().getIntExtra("type", 0) == 1) {
				Intent intent = new Intent();
				intent.putExtra("car2", carInfo);
				setResult(0, intent);
				finish();
			}else{
				Intent intent = new Intent();
				intent.putExtra("car", carInfo);
				setResult(0, intent);
				finish();
			}
			break;
		
		default:
			break;
		}
	}
}
