package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 电话通知列表
 * 
 */
public class TelNoticeFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener {

	/**
	 * Values of type, read from the "type" argument; type stays 0 when there are no arguments.
	 */
	public static final int NOTICE_RECEIVED = 0;
	public static final int NOTICE_SENT = 1;

	public int type = 0;

	private DragListView listView;
	private ImageView emptyView;
	private TelNoticeListAdapter adapter;

	private ArrayList<TelNotice> telNotices = new ArrayList<>();

	private void getParams() {
		Bundle arguments = this.getArguments();
		if (arguments != null) {
			type = arguments.getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getParams();
		View view = inflater.inflate(R.layout.fragment_tel_notice_list, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView = (DragListView) view.findViewById(R.id.tel_notice_list);
		emptyView = (ImageView) view.findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		// Pull-to-refresh is on and load-more is off, so onLoadMore does nothing.
		listView.setRefreshableAndLoadMoreable(true, false);
		listView.setOnRefreshAndLoadMoreListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new TelNoticeListAdapter((TelNoticeActivity) getActivity(), type, mQihuaJni, telNotices);
		listView.setAdapter(adapter);
		adapter.setListView(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one: position 1 maps to index 0 of telNotices.
				TelNotice telNotice = telNotices.get(position - 1);
				// Drafts and failed sends reopen the editor. Other notices are marked seen (type
				// 5) before the detail screen opens.
				if (telNotice.draftflag == 1 || telNotice.sendfail == 1) { // 草稿
					Intent intent = new Intent(getActivity(), AddTelNoticeActivity.class);
					intent.putExtra("TelNotice", telNotice);
					startActivity(intent);
				} else {
					mQihuaJni.SetSeeInfo(5, telNotice.ID);// 消除未读标记
					Intent intent = new Intent(getActivity(), TelNoticeDetailActivity.class);
					intent.putExtra("TelNotice", telNotice);
					startActivity(intent);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final TelNotice telNotice = telNotices.get(arg2 - 1);
				new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean fag) {
						if (fag) {
							// Removed from the database first, then from the list on screen.
							mdbSevice.deleteTelNotice(telNotice.ID);
							deleteNotice(telNotice);
						}
					}

				}, getActivity());
				return true;
			}
		});

		initData();
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {

	}

	public void initData() {
		emptyView.setImageResource(R.drawable.no_tel_notice);
		// This replaces the list object, and the click handlers and deleteNotice then index into
		// the new one. The adapter receives it through setList.
		telNotices = mdbSevice.getTelNotice(type);
		adapter.setList(telNotices);
		listView.completeRefresh();
	}

	/**
	 * 搜索
	 * @param key
	 */
	public void searchData(String key) {
		emptyView.setImageResource(R.drawable.no_search_result);
		// Search results also replace telNotices, so clicks index into them. completeRefresh is
		// not called here.
		telNotices = mdbSevice.searchTelNotice(type, key);
		adapter.setList(telNotices);
	}

	public void updateProgress(int id, int progress) {
		if (adapter != null) {
			adapter.updateProgress(id, progress);
		}
	}

	/**
	 * 重新加载
	 */
	public void resetList() {
		// Playback stops before the reload. Nothing happens before onActivityCreated creates the
		// adapter.
		if (adapter != null) {
			adapter.stopPlay();
			//重新加载本地数据
			initData();
		}
	}

	/**
	 * 删除选中item
	 * 
	 * @param noice
	 */
	public void deleteNotice(TelNotice noice) {
		// Removal matches by equals. Nothing happens if the item is absent or the adapter is not
		// yet created.
		if (telNotices != null && telNotices.contains(noice)) {
			if (adapter != null) {
				telNotices.remove(noice);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
