/*
 * Shows the contacts passed in under the intent key "userinfor" and dials the tapped one. A tap
 * first asks mQihuaJni.PhoneVisible about the contact's user ID. If calling is allowed, it records
 * the call through mQihuaJni.WriteCall on a background thread and starts a direct call intent.
 * Otherwise it shows an alert naming the contact. The title bar's left area closes the screen.
 */
package com.ixvivik.qihua.soft.Voice.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.Voice.CallUserinforAdapter;
import com.ixvivik.qihua.tools.UIAlertView;

import java.util.ArrayList;

public class CallUserinforActivity extends BaseActivity{

	private ArrayList<UserInfor> userInfos;
	private ListView call_List;
	private RelativeLayout title_layout_leftRel;

	private CallUserinforAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_userinfor_activity);
		title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		call_List = (ListView) findViewById(R.id.call_List);
		// userInfos stays null when the intent carries no list under this key, and the adapter is
		// then built with null.
		if (getIntent().getParcelableArrayListExtra("userinfor") !=null){
			//判断是否传入了联系人列表
			userInfos = (ArrayList<UserInfor>) getIntent().getExtras().getSerializable("userinfor");
		}
		adapter = new CallUserinforAdapter(userInfos, CallUserinforActivity.this);
		call_List.setAdapter(adapter);

		call_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Any nonzero result allows the call; zero leads to the alert below.
				int PhoneVisible = mQihuaJni.PhoneVisible(userInfos.get(position).UserID,0);
				if(PhoneVisible != 0) {
					// The call record is written on its own thread, started before the permission
					// check, so it is written even when the dial below is refused.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mQihuaJni.WriteCall(userInfos.get(position).Account,userInfos.get(position).Name,userInfos.get(position).Mobile);
						}
					}).start();
					Intent intent = new Intent();
					// This action places the call directly rather than opening the dialer, which
					// is why the CALL_PHONE permission is checked before starting it.
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + userInfos.get(position).Mobile));
					//检查拨打电话权限
					if (ActivityCompat.checkSelfPermission(CallUserinforActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
						showToast("请检查打电话权限是否开启");
						return;
					}
					startActivity(intent);
				}else{
					new com.ixvivik.qihua.tools.UIAlertView().show("", "您没有权限给“"+userInfos.get(position).Name+"”拨打电话","", "确定", new com.ixvivik.qihua.tools.UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean isConfirm) {
						}
					}, CallUserinforActivity.this);
				}
			}
		});

		title_layout_leftRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



}
