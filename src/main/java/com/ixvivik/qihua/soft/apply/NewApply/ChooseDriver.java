/*
 * Lets the user pick a driver from the locally stored driver list and return that driver's id
 * under "chooseDriver". A long press removes a driver through mQihuaJni. The add button opens
 * Message_Choose with the current driver ids, and the selected users that are not yet drivers are
 * added. Both removal and addition upload the flow data. The list reloads from dbSevice when
 * message 200704 arrives.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.apply.ChooseDriverAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseDriver extends BaseActivity implements View.OnClickListener{
	private DragListView list_choose_driver;
	private ChooseDriverAdapter adapter;
	private RelativeLayout titleLeft,titleRight;
	private TextView tvRight;
	private TextView  titlecontext;
	private TextView add;
	private Context context;
	/**
	 * Backs the adapter. A row position, minus the header count, indexes into this list.
	 */
	private List<FlowDriver> listf = new ArrayList<FlowDriver>();
	private static final int ADD_DRIVER = 150;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_driver_activity);
		context = this;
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
		titlecontext.setText("选择驾驶员");
		add = (TextView) findViewById(R.id.add);
		list_choose_driver = (DragListView) findViewById(R.id.list_choose_driver);

		List<FlowDriver> list = dbSevice.getflowDriver();
		listf.clear();
		// Copies the rows into listf instead of assigning the query result, so the adapter is
		// built on listf.
		listf.addAll(list);
		adapter = new ChooseDriverAdapter(context, listf);
		list_choose_driver.setAdapter(adapter);
		
		// 长按删除驾驶员
		list_choose_driver.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// Header rows shift positions. With one header, itemPosition 3 maps to listf index
				// 2.
				final int position = itemPosition-list_choose_driver.getHeaderViewsCount();			
				UIAlertView uc = new UIAlertView();
				uc.show("删除", "确定删除吗？","取消", "确定", new UIAlertView.AlertCallBack() {
					
					@Override
					public void onCallBack(boolean ret) {
						if (ret) {
							showLoadingDialog();
							// The row is not removed locally. The list only changes when the
							// 200704 refresh reloads it from dbSevice.
							mQihuaJni.RemoveDriver(listf.get(position).userid);
							mQihuaJni.UploadUserFlowInfoToServer();
						}
					}
				}, context);
				return true;
			}
			
		});
		
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		add.setOnClickListener(this);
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
			// Returns whatever getCheckIdTag reports, even if no row is checked. The result code
			// is 0, and ArrangeVehicleActivity accepts it because it only checks for data.
			int driverID = adapter.getCheckIdTag();
			Intent intent = new Intent();
			intent.putExtra("chooseDriver", driverID);
			setResult(0, intent);
			finish();
			break;
		case R.id.add:
			addDriver();
			break;
		default:
			break;
		}	
	}
	private void addDriver() {
		Intent choose = new Intent(ChooseDriver.this,Message_Choose.class);
	    // Passes the current driver ids as strings so the chooser knows which users are already
	    // chosen.
	    ArrayList<String> alreadyChoosed = new ArrayList<String>();
	    for (FlowDriver flowDriver : listf) {
	    	alreadyChoosed.add(""+flowDriver.userid);
		}
        choose.putStringArrayListExtra("organize_allReadyChoosed_users",alreadyChoosed);
	    choose.putExtra("fromType", "flow_choose_driver");
		startActivityForResult(choose, ADD_DRIVER);
	}
	@Override
	public void HanderRecvMsg(int code, int param1, int param2, String data,
			String data2, String data3) {
		super.HanderRecvMsg(code, param1, param2, data, data2, data3);
		MLog.i("aaa", "methodiaid======"+code);
		switch (code) {
		case 200704://驾驶员列表更新后刷新
			dismissDialog();
			listf.clear();
			// The old list is emptied before listf is pointed at the fresh query result and handed
			// to the adapter through setList.
			listf = dbSevice.getflowDriver();
			adapter.setList(listf);
			break;


		default:
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ADD_DRIVER &&  resultCode == RESULT_OK) {
			// Works on a clone of the shared ChooseHelper.allSelectedUser, so later changes to
			// that shared list do not alter this batch.
			addDriver((ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone());
		}
	}
	private void addDriver(ArrayList<UserInfor> users){
		// A null or empty selection returns without uploading.
		if(null == users || users.size() <=0){
			return;
		}
		ArrayList<String> alreadyChoosed = new ArrayList<String>();
	    for (FlowDriver flowDriver : listf) {
	    	alreadyChoosed.add(""+flowDriver.userid);
		}
	    
		for (UserInfor user : users) {
			// Ids are compared as strings, so users who are already drivers are skipped. The
			// upload still runs even when every user was skipped.
			if(!alreadyChoosed.contains(""+user.UserID)){
				mQihuaJni.AddDriver(user.UserID);
			}
		}
		mQihuaJni.UploadUserFlowInfoToServer();
	}
}
