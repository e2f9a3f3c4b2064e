/*
 * Lists flow notices for the current user from the local database and filters them by request
 * type. The filter panel holds the labels "全部", "车辆申请" and "用章申请", which map to codes 0, 1 and 2
 * for dbSevice.getFlowAll. The list and NoticeFlowAdapter share one list object, which is cleared
 * and refilled on every resume and filter change. Tapping an item marks it as seen through
 * mQihuaJni and opens the car or seal detail. A long press offers deletion only for items that are
 * drafts, revoked, or in handlestate 4, 5 or 6.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.apply.adapters.NoticeFlowAdapter;
import com.ixvivik.qihua.soft.appmsg.AppMessageFilterAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知中的 办事申请
 */
public class NoticeFlowActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout title_btnBack;
	private ImageView iv_filter;

	private RelativeLayout flow_filter;
	private ListView flow_filter_list;
	private AppMessageFilterAdapter filterAdapter;

	private DragListView lv_flow_msg;
	/**
	 * Shared with adapterflow, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<YqflowInfo> list = new ArrayList<YqflowInfo>();
	private NoticeFlowAdapter adapterflow;
	/**
	 * The order must stay as added in initFilter, because getCurrentFilter compares by index.
	 */
	private ArrayList<String> filters = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fow_notice);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, so changes made on a detail screen show up on return.
		initData(getCurrentFilter());
	}

	private void initTitle() {
		title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
		iv_filter = (ImageView) findViewById(R.id.iv_filter);
		title_btnBack.setOnClickListener(this);
		iv_filter.setOnClickListener(this);
	}

	private void initView() {
		lv_flow_msg = (DragListView) findViewById(R.id.lv_flow_msg);
		adapterflow = new NoticeFlowAdapter(this, list);
		lv_flow_msg.setAdapter(adapterflow);

		initFilter();

		lv_flow_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header rows so the tap position indexes the data list.
				int p=position- lv_flow_msg.getHeaderViewsCount();
				YqflowInfo info=list.get(p);

				//设置已读
				mQihuaJni.SetSeeInfo(10,info.ID);
				// flowtype 1 opens the car detail; every other value opens the seal detail. Both
				// receive the item's ID as "flowId".
				if (info.flowtype==1){
					Intent intent=new Intent(NoticeFlowActivity.this,ApplyCarDetailActivity.class);
					intent.putExtra("flowId",info.ID);
					startActivity(intent);
				}else {
					Intent intent=new Intent(NoticeFlowActivity.this,ApplySealDetailActivity.class);
					intent.putExtra("flowId",info.ID);
					startActivity(intent);
				}
			}
		});
		lv_flow_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int p=position- lv_flow_msg.getHeaderViewsCount();
				final YqflowInfo yqflowInfo=list.get(p);
				// Items outside these states still consume the long press, but no dialog appears.
				if (yqflowInfo.draftFlag == 1
						|| yqflowInfo.revoke == 1
						//申请异常的也可以删除
						|| yqflowInfo.handlestate==4
						|| yqflowInfo.handlestate==5
						|| yqflowInfo.handlestate==6
					) {
					UIAlertView alertView = new UIAlertView(); // 开始创建弹窗
					alertView.show("删除信息", "是否要删除此条",
							"取消", "确定", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean callbackFlag) {
							if (callbackFlag) {
								// Removes the item from both the database and the in-memory list.
								// It uses the index captured at press time, which holds as long as
								// the list is not reloaded while the dialog is open.
								dbSevice.delFlowInfoById(yqflowInfo.ID);
								list.remove(p);
								adapterflow.notifyDataSetChanged();
							}
						}
					}, NoticeFlowActivity.this);
				}
				return true;
			}
		});
	}

	private void initData(int currentFilter) {
		list.clear();
		List<YqflowInfo> lists = dbSevice.getFlowAll(currentFilter,
				mQihuaJni.GetUserID());
		list.addAll(lists);
		adapterflow.notifyDataSetChanged();
	}

	private int getCurrentFilter() {
		// Maps the selected label back to a filter code. For example, selecting position 2 yields
		// "用章申请", which equals filters.get(2), so the code is 2; a label matching neither gives 0.
		String string = filters.get(filterAdapter.getSelected());
		if (string.equals(filters.get(1)))
			return 1;
		else if (string.equals(filters.get(2)))
			return 2;
		else
			return 0;
	}

	private void initFilter() {
		flow_filter = (RelativeLayout) findViewById(R.id.flow_filter);
		flow_filter.setOnClickListener(this);
		flow_filter_list = (ListView) findViewById(R.id.flow_filter_list);

		// Runs once from onCreate through initView; a second call would append duplicate labels.
		filters.add("全部");
		filters.add("车辆申请");
		filters.add("用章申请");

		filterAdapter = new AppMessageFilterAdapter(this, filters);
		flow_filter_list.setAdapter(filterAdapter);

		flow_filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				filterAdapter.setSelected(position);
				showOrHideFilter();
				// Hides the panel, then reloads the list with the newly selected code.
				initData(getCurrentFilter());

			}
		});
	}

	private void showOrHideFilter() {
		if (flow_filter.getVisibility() == View.VISIBLE) {
			flow_filter.setVisibility(View.GONE);
		} else {
			flow_filter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_filter:
			showOrHideFilter();
			break;
		case R.id.title_btnBack:
			// Back first closes an open filter panel and only finishes the activity when the panel
			// is hidden.
			if (flow_filter.getVisibility() == View.VISIBLE) 
				flow_filter.setVisibility(View.GONE);
			else 
				finish();
			break;
		}
	}
}
