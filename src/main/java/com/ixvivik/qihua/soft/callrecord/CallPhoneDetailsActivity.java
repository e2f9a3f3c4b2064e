/*
 * Shows one contact's call details: a header with name, department and avatar above a two-page
 * ViewPager that holds a RecordFragment and an InforFragment. onCreate reads the calluser string
 * and the serialized user from the launching intent. init then wires the views, pager adapter and
 * listeners, and initData fills the header from those views. The tab labels and the pager stay in
 * step: tapping a label moves the pager, and each page change restyles the labels and their
 * underlines.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.GlideCircleTransform;

public class CallPhoneDetailsActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private RecordFragment mRecordFragment = new RecordFragment();
	private InforFragment mInforFragment = new InforFragment();
	/**
	 * The array order sets the page index: 0 is the record page and 1 is the info page, matching
	 * the cases in onPageSelected and onClick.
	 */
	private Fragment[] mFragments = { mRecordFragment, mInforFragment };
	public String calluser;
	public UserInfor userInfor;
	private TextView nameText;
	private TextView vocationText;
	private TextView recordText;
	private TextView recordTextLine;
	private TextView infoText;
	private TextView infoTextLine;
	private ImageView user_head;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callphonedetails_layout);
		calluser = getIntent().getStringExtra("calluser");
		// userInfor may be null, in which case the header falls back to the calluser string.
		userInfor = (UserInfor) getIntent().getSerializableExtra("user");
		// init must run first, because initData writes into the views it looks up.
		init();
		initData();
	}

	private void init() {
		// 初始化人名，部门，信息 有一个变换颜色的改变
		findViewById(R.id.ip_xq_title_back).setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.callphoneDetails_layout_nameText);
		vocationText = (TextView) findViewById(R.id.callphoneDetails_layout_vocationText);
		recordText = (TextView) findViewById(R.id.callphoneDetails_layout_recordText);
		recordText.setOnClickListener(this);
		recordTextLine = (TextView) findViewById(R.id.callphoneDetails_layout_recordText_bottomLine);
		infoText = (TextView) findViewById(R.id.callphoneDetails_layout_infoText);
		infoText.setOnClickListener(this);
		infoTextLine = (TextView) findViewById(R.id.callphoneDetails_layout_infoText_bottomLine);
		pager = (ViewPager) findViewById(R.id.callphoneDetails_layout_viewPage);

		CallPhoneDetailsAdapter adapter = new CallPhoneDetailsAdapter(
				getSupportFragmentManager(), mFragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// Page 0 is already current on a new pager, so the starting tab colours are set in
		// initData as well.
		pager.setCurrentItem(0);
		user_head = (ImageView) findViewById(R.id.user_head);
	}

	@SuppressWarnings("static-access")
	private void initData() {
		// 在进入到该页面时，则显示默认页面：通话记录
		if (userInfor != null) {
			nameText.setText(userInfor.Name);
			Glide.with(QIhuaAPP.getInstance())
					.load(QIhuaAPP.getSeverUrl(userInfor.user_icon)
							+ userInfor.user_icon)
					.placeholder(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
					.into(user_head);
			// The department line is the text that dbSevice returns for this UserID.
			vocationText.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
			// The avatar opens a profile only when SeeFlag is 1. The signed-in user's own account
			// opens PersonalInfoActivity, and any other account opens UserInforAcitvity; both
			// receive the record under the "User" key.
			if (userInfor.SeeFlag == 1) {
				user_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null
								&& userInfor.Account
										.equals(QIhuaAPP.getUserInfor(
												QIhuaAPP.getInstance()).Account)) {
							Intent intent = new Intent(
									CallPhoneDetailsActivity.this,
									PersonalInfoActivity.class);
							intent.putExtra("User", userInfor);
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									CallPhoneDetailsActivity.this,
									UserInforAcitvity.class);
							intent.putExtra("User", userInfor);
							startActivity(intent);
						}
					}
				});
			}
		} else {
			// Without a user record, the header shows the raw calluser, an empty department and no
			// clickable avatar.
			nameText.setText(calluser);
			vocationText.setText("");
		}
		// initData sets only the text colours, highlighting the record tab and dimming the info
		// tab. The underlines keep their layout visibility until a page is selected.
		recordText.setTextColor(0xff00c7d4);
		infoText.setTextColor(0xff4c5a57);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 marks the record tab as selected and position 1 the info tab; each case swaps
		// both the underline and the text colour.
		switch (position) {
		case 0:
			recordTextLine.setVisibility(View.VISIBLE);
			infoTextLine.setVisibility(View.GONE);
			recordText.setTextColor(0xff00c7d4);
			infoText.setTextColor(0xff4c5a57);
			break;
		case 1:
			recordTextLine.setVisibility(View.GONE);
			infoTextLine.setVisibility(View.VISIBLE);
			recordText.setTextColor(0xff4c5a57);
			infoText.setTextColor(0xff00c7d4);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callphoneDetails_layout_recordText:
			// Smooth-scrolling the pager calls onPageSelected, which restyles the tabs, so this
			// handler only needs to change the page.
			pager.setCurrentItem(0, true);
			break;
		case R.id.callphoneDetails_layout_infoText:
			pager.setCurrentItem(1, true);
			break;
		case R.id.ip_xq_title_back:
			finish();
			break;
		}
	}
}
