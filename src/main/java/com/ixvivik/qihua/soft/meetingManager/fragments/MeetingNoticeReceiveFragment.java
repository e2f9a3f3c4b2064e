/*
 * Shows received meeting notices in a pull-to-refresh list, with pinned notices moved to the top.
 * initData reads the notices on a background thread, reorders them, and posts the result to the UI
 * thread, which refills list and tells the adapter. searchData does the same reordering for a
 * keyword query. The adapter and the listeners all share list, so click positions are turned into
 * list indexes by subtracting the header and footer counts. Tapping a notice opens it in a web
 * view unless it was revoked, and long-pressing deletes it only once it has been read.
 */
package com.ixvivik.qihua.soft.meetingManager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingNoticeLeftAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingNoticeReceiveFragment extends BaseFragment {

	private DragListView lv_message;
	private ImageView empty_view;
	/**
	 * Backing data for the adapter, which is given this same instance, so refilling it and then
	 * calling notifyDataSetChanged is how the screen updates.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();
	private MeetingNoticeLeftAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageView = inflater.inflate(
				R.layout.message_layout_left_receive, container, false);
		lv_message = (DragListView) messageView.findViewById(R.id.lv_message_left);
		empty_view = (ImageView) messageView.findViewById(R.id.empty_view);
		lv_message.setOnItemLongClickListener(delonItemLongClickListener);
		// Turns pull-to-refresh on and load-more off; a pull calls onRefresh, which reloads from
		// the database.
		lv_message.setRefreshableAndLoadMoreable(true,false);
		lv_message.setOnRefreshAndLoadMoreListener(listerner);
		return messageView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the fragment resumes. On first display this runs after the load in
		// onActivityCreated, so the data is read twice.
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is given list itself, so later in-place changes to list reach it.
		adapter = new MeetingNoticeLeftAdapter(list, getActivity(),
				mdbSevice);
		lv_message.setAdapter(adapter);
		lv_message.setEmptyView(empty_view);
		lv_message.setOnItemClickListener(lv_messageOnClick);
		initData();
	}
	DragListView.onRefreshAndLoadMoreListener listerner = new DragListView.onRefreshAndLoadMoreListener() {

		@Override
		public void onRefresh() {
			initData();
		}

		@Override
		public void onLoadMore() {
		}
	};
	AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (FastClickUtil.isFastClick()) {
				return;
			}
			// Maps a list-view position to an index in list; with one header and no footer,
			// position 1 becomes index 0.
			int pos = position - lv_message.getFooterViewsCount()
					- lv_message.getHeaderViewsCount();
			// A notice with Revoke "1" only shows a dialog; it is neither reported as seen nor
			// opened.
			if(list.get(pos).Revoke.equals("1")){
				new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "", "确定",
						new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean isPositive) {
							}
						}, getActivity());
			}else{
				// Reports the notice as seen through mQihuaJni, passing 8 and its ID, before the
				// web view opens with request code 100.
				mQihuaJni.SetSeeInfo(8, list.get(pos).ID);
				startActivityForResult(new Intent(getActivity(),WebViewActivity.class)
								.putExtra("key_intowebviewpage", list.get(pos).URL)
								.putExtra("key_webviewpagetitle", list.get(pos).Subject)
								.putExtra("key_compytitle",list.get(pos).Type+"")
								.putExtra("key_webviewpagetitle", "官网")
								.putExtra("data",(Serializable)list.get(pos))
								.putExtra("titleType", "tongzhi"),
						100);
			}
		}
	};

	public void initData() {
		try {
			empty_view.setImageResource(R.drawable.wutongzhi);
			// The database read runs off the main thread, and only the final list swap is posted
			// back to the UI thread, where the list and adapter live.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This fragment passes 0; the write-side fragment passes 1.
					final ArrayList<Notice> tempList = mdbSevice
							.getNoticeMeeting(0);
					if (tempList != null) {
						final ArrayList<Notice> noticeList = new ArrayList<Notice>();
						noticeList.addAll(0, tempList);
						ArrayList<Notice> removeList = new ArrayList<Notice>();
						if (noticeList.size() > 0) {
							for (Notice m : noticeList) {
								// A notice counts as pinned when SendStatus is "0", toptime is set
								// and StringUtils.isShowTopImg accepts endtoptime and istop.
								// Pinned ones are removed from tempList while the loop walks the
								// copy noticeList, so the list being looped over is never changed.
								if (m.SendStatus.equals("0") && m.toptime != null) {
									if (StringUtils.isShowTopImg(m.endtoptime, m.istop)) {
										tempList.remove(m);
										// Prepending reverses order: pinned A then B give
										// removeList [B, A], and prepending B and then A to
										// tempList below puts A, B back on top in their original
										// order.
										removeList.add(0,m);
									}
								}
							}
						}
						if(removeList.size() > 0){
							for(int i=0;i<removeList.size();i++){
								tempList.add(0,removeList.get(i));
							}
						}
						// The fragment may have been detached while the thread ran; getActivity is
						// then null and the result is dropped.
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// list gets a copy of tempList and the adapter is handed list
								// itself, so both hold the same items in the same order.
								list.clear();
								list.addAll(tempList);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								// Ends both indicators, so a pull-to-refresh stops spinning once
								// the data arrives.
								lv_message.completeLoadMore();
								lv_message.completeRefresh();
							}
						});
					}
				}
			}).start();
		} catch (Exception e) {

		}

	}

	/**
	 * 搜索操作
	 * 
	 * @param keystr
	 */
	public void searchData(String keystr) {
		// Runs the query on the calling thread and replaces the list field with the result, so the
		// adapter is handed this new instance through setList below.
		list = mdbSevice.searchMettingNoticeByType(2, 0, keystr);
		if (list != null) {
			ArrayList<Notice> oldList = new ArrayList<Notice>();
			oldList.addAll(0, list);
			ArrayList<Notice> removeList = new ArrayList<Notice>();
			if (oldList.size() > 0) {
				for (Notice m : oldList) {
					if (m.SendStatus.equals("0") && m.toptime != null) {
						if (StringUtils.isShowTopImg(m.endtoptime, m.istop)) {
							list.remove(m);
							// Prepends as initData does, so the prepend below keeps pinned items
							// in their original order.
							removeList.add(0, m);
						}
					}
				}
			}
			if(removeList.size() > 0){
				for(int i=0;i<removeList.size();i++){
					list.add(0,removeList.get(i));
				}
			}
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Switches the empty-view image so an empty search shows the no-result
						// picture; initData switches it back.
						empty_view.setImageResource(R.drawable.no_search_result);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final int pos = position - lv_message.getFooterViewsCount()
					- lv_message.getHeaderViewsCount();
			// Only notices with SeeFlag "1" can be deleted; any other notice only gets a toast.
			if ((list != null && list.get(pos).SeeFlag.equals("1"))){
				final Notice notice = list.get(pos);
				new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定",
						new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean isPositive) {
								// The contains check skips the delete if the notice object left
								// list while the dialog was open, for example after a refresh or a
								// search.
								if (isPositive && list.contains(notice)) {
									mQihuaJni.DeleteNotice(notice.ID);
                                    mdbSevice.delNoticeById(notice.ID);
                                    list.remove(notice);
                                    adapter.notifyDataSetChanged();
								}
							}
						}, getActivity());
			}
			else{//未读不能删除操作
				Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
			}
			// Returning true consumes the long press, so no item click fires after it.
			return true;
		}
	};

	public void HanderRecvMsg(int msgid, int wparam, int lparam,String user,String sparam, String text) {
		super.HanderRecvMsg(msgid, wparam, lparam, user, sparam, text);
		// Messages 100004 and 200019 both reload the list; any other message is only passed to the
		// base class.
		switch (msgid) {
			case 100004:
				initData();
				break;
			case 200019:
				initData();
				break;
			default:
				break;
		}
	}
}
