/*
 * Shows the meeting notices this user wrote, including drafts, in a pull-to-refresh list with
 * pinned notices moved to the top. initData and searchData fill the shared list the same way the
 * receive side does. The adapter is given this fragment, and ImgOnClick resends, reopens a draft
 * or revokes. Sends and revokes go through mQihuaJni and finish later: HanderRecvMsg closes their
 * loading dialog and reloads when 200016 or 200017 arrives. The static NoticeManager.isSendorSave
 * decides which send toast appears and is reset here.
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
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingNoticeRightAdapter;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingNoticeWriteFragment extends BaseFragment {
	private DragListView lv_message;
	private ImageView empty_view;
	private ArrayList<Notice> list = new ArrayList<Notice>();
	public MeetingNoticeRightAdapter adapter;
	/**
	 * One alert instance is reused for both the delete dialog and the revoke dialog.
	 */
	UIAlertView uialert = new UIAlertView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View messageView = inflater.inflate(
				R.layout.message_layout_right_write, container, false);
		lv_message = (DragListView) messageView.findViewById(R.id.lv_message_right);
		empty_view = (ImageView) messageView.findViewById(R.id.empty_view);
		lv_message.setOnItemLongClickListener(delonItemLongClickListener);
		lv_message.setRefreshableAndLoadMoreable(true,false);
		lv_message.setOnRefreshAndLoadMoreListener(listerner);
		return messageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unlike the receive side's adapter, this one also receives the fragment itself.
		adapter = new MeetingNoticeRightAdapter(list, getActivity(),
				mdbSevice,this);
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
			int pos = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
			// Each tapped notice is first marked read in the database, whichever branch follows.
			mdbSevice.setNoticeToReadById(list.get(pos).ID);
			// Drafts (draftflag 1) and notices with SendStatus "1" both reopen
			// AddMeetingNoticeActivity with the notice as reSend and noticeType 300. Only the
			// remaining notices open read-only in the web view.
			if(list.get(pos).draftflag != null && list.get(pos).draftflag == 1){//存草稿时的操作
				Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
				intent.putExtra("title", "通知");
				intent.putExtra("reSend", (Serializable)list.get(pos));
				intent.putExtra("noticeType", 300);
				// Request code 100 is used for all three targets.
				startActivityForResult(intent, 100);
			}else{
				if (list.get(pos).SendStatus.equals("1")) {//重新发送操作
					Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
					intent.putExtra("reSend", (Serializable)list.get(pos));
					intent.putExtra("title", "通知");
					intent.putExtra("noticeType", 300);
					startActivityForResult(intent, 100);
				}else{
					mQihuaJni.SetSeeInfo(8, list.get(pos).ID);
					Intent intent = new Intent(getActivity(),WebViewActivity.class)
							.putExtra("key_intowebviewpage", list.get(pos).URL)
							.putExtra("key_webviewpagetitle", list.get(pos).Subject)
							.putExtra("key_compytitle",list.get(pos).Type + "")
							.putExtra("data", (Serializable)list.get(pos))
							.putExtra("titleType", "tongzhi");
					startActivityForResult(intent,100);
				}
			}
		}
	};


	public void initData() {
		empty_view.setImageResource(R.drawable.wutongzhi);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Passing 1 selects this side's notices; the receive fragment passes 0.
				final ArrayList<Notice> tempList = mdbSevice.getNoticeMeeting(1);
				final ArrayList<Notice> noticeList = new ArrayList<Notice>();
				noticeList.addAll(tempList);
				ArrayList<Notice> removeList = new ArrayList<Notice>(); 
				if(noticeList.size() > 0){
					for (Notice m : noticeList) {
						// Same pin rule as the receive list: SendStatus "0", toptime set and
						// isShowTopImg true. Iterating the copy lets tempList be edited inside the
						// loop.
						if (m.SendStatus.equals("0") && m.toptime != null) {
							if (StringUtils.isShowTopImg(m.endtoptime, m.istop)) {
								tempList.remove(m);
								// Pinned A then B give removeList [B, A]; prepending B and then A
								// below leaves A, B on top in their original order.
								removeList.add(0, m);
							}
						}
					}
				}
				if(removeList.size() > 0){
					for(int i=0;i<removeList.size();i++){
						tempList.add(0, removeList.get(i));
					}
				}
				// If the fragment was detached during the read, the result is dropped.
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.clear();
						list.addAll(tempList);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						lv_message.completeLoadMore();
						lv_message.completeRefresh();
					}
				});
			}
		}).start();
	}

	/**
	 * 搜索操作
	 * 
	 * @param keystr
	 */
	public void searchData(String keystr) {
		// Queries on the caller's thread and replaces the list field, so the adapter receives the
		// new instance through setList below.
		list = mdbSevice.searchMettingNoticeByType(2, 1, keystr);
		ArrayList<Notice> noticeList = new ArrayList<Notice>();
		noticeList.addAll(0, list);
		ArrayList<Notice> removeList = new ArrayList<Notice>();
		if (noticeList.size() > 0) {
			for (Notice m : noticeList) {
				if (m.SendStatus.equals("0") && m.toptime != null) {
					if (StringUtils.isShowTopImg(m.endtoptime, m.istop)) {
						list.remove(m);
						// Prepends, so the prepend below keeps pinned items in their original order.
						removeList.add(0, m);
					}
				}
			}
		}
		if (removeList.size() > 0) {
			for (int i = 0; i < removeList.size(); i++) {
				list.add(0, removeList.get(i));
			}
		}
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					empty_view.setImageResource(R.drawable.no_search_result);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final int pos = position - lv_message.getFooterViewsCount()
					- lv_message.getHeaderViewsCount();
			// Read notices and drafts may be deleted; any other notice only gets a toast.
			if (list.get(pos).SeeFlag.equals("1") || (list.get(pos).draftflag != null && list.get(pos).draftflag == 1)) {
				final Notice notice = list.get(pos);
				uialert.show("删除信息", "是否要删除此条", "取消", "确定",
						new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean isPositive) {
								// Skips the delete when the notice object is no longer in list,
								// for instance after a reload while the dialog was open. Otherwise
								// the native layer, the database and list drop it, in that order.
								if (isPositive && list.contains(notice)) {
									mQihuaJni.DeleteNotice(notice.ID);
									mdbSevice.delNoticeById(notice.ID);
									list.remove(notice);
									adapter.notifyDataSetChanged();
								}
							}
						}, getActivity());
			} else {
				// 未读不能删除操作
				Toast.makeText(getActivity(), "此条未读，禁止删除",Toast.LENGTH_SHORT).show();
			}
			// Returning true consumes the long press, so no item click follows.
			return true;
		}
	};

	public void HanderRecvMsg(int msgid, int wparam, int lparam,String user,
			String sparam, String text) {
		super.HanderRecvMsg(msgid, wparam, lparam, user, sparam, text);
		switch (msgid) {
		case 200016://发送
			// wparam 0 counts as success: the dialog closes, the success toast shows only when
			// isSendorSave is 0, the flag is reset to 0, and the list reloads. On any other value
			// the failure toast shows only when the flag is 111, and the flag is left unchanged.
			if (wparam == 0) {
				dismissDialog();
				if(NoticeManager.isSendorSave == 0){
					Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
				}
				NoticeManager.isSendorSave = 0;
				initData();
				// initData fills list later on its own thread, so this call redraws the current
				// rows, and the reload redraws again when it finishes.
				adapter.notifyDataSetChanged();
			}else {
				dismissDialog();
				if(NoticeManager.isSendorSave == 111){
					Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 200017://通知撤回
			// A revoke result closes the loading dialog; success reloads the list and failure
			// shows a toast.
			if (wparam == 0) {
				dismissDialog();
				initData();
				adapter.notifyDataSetChanged();
			}else {
				dismissDialog();
				showToast("撤回失败");
			}
			break;
		default:
			break;
		}
	}
	public void ImgOnClick(Notice item) {
		// Picks one action per notice: drafts reopen the editor without waiting for a result,
		// SendStatus "1" resends, and Revoke "0" offers a revoke. A notice that matches none of
		// these is ignored.
		if(item.draftflag != null && item.draftflag == 1){//重新部存草稿操作
			Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
			intent.putExtra("title", "会议通知");
			intent.putExtra("reSend", (Serializable)item);
			intent.putExtra("noticeType", 300);
			startActivity(intent);
		}else if (item.SendStatus.equals("1")) {
			sendNotify(item);
		} else if (item.Revoke.equals("0")) {
			// Revoking needs a connection; without one only a toast appears and no dialog is
			// shown.
			if (ConUtil.isConn(getActivity())) {//通知撤回操作
				uialert.show("提示", "确定撤销？", "取消", "确定",
						new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean isPositive) {
								if (isPositive) {
									// The loading dialog stays up after the native call returns;
									// dismissDialog runs when message 200017 arrives.
									showLoadingDialog("正在撤回，请稍后");
									mQihuaJni.RevokeMsgNotice(item.ID);
								}
							}
						}, getActivity());
			} else {
				showToast("请检查网络");
			}
		}
	}


	/**
	 * 消息重新发送
	 * 
	 * @param item
	 */
	public void sendNotify(Notice item) {
		// With no connection this returns silently, without a dialog or a toast.
		if (!ConUtil.isConn(getActivity())) {
			return;
		}
		showLoadingDialog("发送中...");
		int result = mQihuaJni.RepeatSendMsgNotice((int) item.ID);
		// A result of 0 closes the dialog at once; any other value leaves it open until
		// HanderRecvMsg handles message 200016.
		if (result == 0) {
			dismissDialog();
		}
	}
}
