/*
 * Lists sent announcements, which may include drafts and failed sends, from the local database
 * with pinned ones first, in a pull-to-refresh DragListView. Loading, pin reordering and the UI
 * swap follow the same worker-thread then UI-thread path as AnnouncementFragmentLeft, and list is
 * shared with an adapter that also receives this fragment. A tap marks the notice read and opens
 * either the editor or WebViewActivity, while ImgOnClick resends failed items through sendNotify
 * or asks to revoke sent ones. Revoke and send results arrive through HanderRecvMsg, which closes
 * the loading dialog and reloads.
 */
package com.ixvivik.qihua.soft.announce;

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
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementFragmentRight extends BaseFragment{

	private DragListView lv_announcement_right;
	private ImageView empty_view;	
	private ArrayList<Notice> list = new ArrayList<Notice>();
	/**
	 * Holds the same list instance as the list field until searchData reassigns list; setList then
	 * points it at the new one.
	 */
	public AnnouncemenRightFragmentAdapter adapter;
	/**
	 * One dialog helper is shared by the delete and revoke confirmations.
	 */
	UIAlertView uialert = new UIAlertView();     
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.announ_layout_right, container, false);
		
		lv_announcement_right = (DragListView)view.findViewById(R.id.lv_announcement_right);
		empty_view = (ImageView)view.findViewById(R.id.empty_view);
		lv_announcement_right.setRefreshableAndLoadMoreable(true, false);//设置支持下拉刷新，不支持加载更多
        lv_announcement_right.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

            @Override
            public void onRefresh() {
            	// Refresh is not completed here; initData's UI runnable ends it once the data is
            	// in, and never if the fragment has been detached.
            	initData();
            }

            @Override
            public void onLoadMore() {
            	initData();
            }
        });
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment itself is passed to the adapter, along with the list instance that initData
		// later clears and refills.
		adapter = new AnnouncemenRightFragmentAdapter(list, getActivity(),mdbSevice,this);
		lv_announcement_right.setEmptyView(empty_view);
		lv_announcement_right.setAdapter(adapter);
		lv_announcement_right.setOnItemClickListener(lv_messageOnClick);
		lv_announcement_right.setOnItemLongClickListener(delonItemLongClickListener);
		
		initData();
	}
	
	/**
	 * No reload on resume; the list is refreshed only by onActivityCreated, pull-to-refresh and
	 * the 200019 and 200018 message handlers.
	 */
	public void onResume() {
		super.onResume();
		
	}
	
	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			// Adapter position minus the header and footer counts gives the index into list.
			final int position = pos-lv_announcement_right.getFooterViewsCount()-lv_announcement_right.getHeaderViewsCount();
			// Deletion is allowed only when SeeFlag is "1"; otherwise a toast refuses it.
			if(list.get(position).SeeFlag.equals("1")){
			final Notice notice = list.get(position);
			uialert.show("删除信息", "是否要删除此条", "取消", "确定", new com.ixvivik.qihua.tools.UIAlertView.AlertCallBack() {
				
				@Override
				public void onCallBack(boolean isOK) {
					if(isOK){
						// The membership check skips the delete if a reload or search replaced the
						// entries while the dialog was open; the delete runs native layer,
						// database, then memory.
						if(list.contains(notice)){
							mQihuaJni.DeleteNotice(notice.ID);
							mdbSevice.delNoticeById(notice.ID);	
							list.remove(notice);
							adapter.notifyDataSetChanged();
						}
					}						
				}
			}, getActivity());
		}else{
			Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
		}
			return true;
		}
	};
	
	AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if(FastClickUtil.isFastClick())
			{
				return;
			}
			int position = pos-lv_announcement_right.getFooterViewsCount()-lv_announcement_right.getHeaderViewsCount();
			
			// Marks the notice read in the database before any branch, so drafts and failed sends
			// are marked too.
			mdbSevice.setNoticeToReadById(list.get(position).ID);
			// draftflag can be null, which counts as not a draft; drafts go to the editor with the
			// notice as the reSend extra.
			if(list.get(position).draftflag!=null&&list.get(position).draftflag==1){//草稿状态
				Intent intent = new Intent(getActivity(),NewSendMessageActivity.class);
				intent.putExtra("title", "公告");
				intent.putExtra("reSend", (Serializable) list.get(position));
				startActivityForResult(intent,100);
			}else{
				if(list.get(position).SendStatus.equals("1")){//发送失败 点击跳到编辑页面 重试
					Intent intent = new Intent(getActivity(),NewSendMessageActivity.class);
					intent.putExtra("title", "公告");
					intent.putExtra("reSend", (Serializable) list.get(position));
					startActivityForResult(intent,100);
				}else{
					// Sent notices open in WebViewActivity with the same extras and request code
					// as the received list.
					startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("key_intowebviewpage",list.get(position).URL)
							.putExtra("key_webviewpagetitle",list.get(position).Subject).
							putExtra("key_compytitle",list.get(position).Type+"").
							putExtra("data", (Serializable) list.get(position)).putExtra("titleType","gonggao"), 100);
				}
			}
		}
	};
	
	/**
	 * 从数据库获取所有发过的公告，置顶的排在前面
	 */
	public void initData(){
		
		empty_view.setImageResource(R.drawable.wugonggao);
		new Thread(new Runnable() {
			public void run() {
				
				// Arguments (0, 1) select this fragment's set; the double prepend below keeps
				// pinned notices at the front in query order.
				final ArrayList<Notice> tempList = mdbSevice.getNoticeByType(0, 1);
				ArrayList<Notice> templist=new ArrayList<Notice>();
				templist.addAll(tempList);
				
				ArrayList<Notice> topList=new ArrayList<Notice>();
				if(templist.size()>0){
					for (Notice  temp:templist) {
						if(temp.SendStatus.equals("0")&&temp.toptime!=null
								&&StringUtils.isShowTopImg(temp.endtoptime, temp.istop)){
							tempList.remove(temp);
							topList.add(0,temp);						
						}
					}
				}
				
					if(topList.size()>0){
					for (int i = 0; i < topList.size(); i++) {
						tempList.add(0,topList.get(i));
					}
				}	

				// Skips the UI update if the fragment was detached during the query.
				if(getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					public void run() {	
						// The contents are replaced on the UI thread, and both pending list states
						// are closed.
						list.clear();
						list.addAll(tempList);
						adapter.setList(list);					
						adapter.notifyDataSetChanged();
						lv_announcement_right.completeLoadMore();
						lv_announcement_right.completeRefresh();
					}
				});
			}
		}).start();
	}
	
	public void searchData(String serachStr){
		
		// The empty image is switched before the query and again with the results; both posts are
		// skipped when the fragment is detached.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {					
					empty_view.setImageResource(R.drawable.no_search_result);
				}
			});
		}
		
			// Clears the instance the adapter currently holds, then reassigns list to the query
			// result, which runs on the calling thread.
			list.clear();
			list = mdbSevice.searchNoticeByType(0, 1, serachStr);
			
			ArrayList<Notice> templist=new ArrayList<Notice>();
			templist.addAll(0,list);
			
			ArrayList<Notice> topList=new ArrayList<Notice>();
			if(templist.size()>0){
				for (Notice  temp:templist) {
					// Same pin test as initData, but here topList is filled in query order rather
					// than reversed.
					if(temp.SendStatus.equals("0")&&temp.toptime!=null
							&&StringUtils.isShowTopImg(temp.endtoptime, temp.istop)){
						list.remove(temp);
						topList.add(temp);						
					}
				}
			}
			
				if(topList.size()>0){
				for (int i = 0; i < topList.size(); i++) {
					// Here topList is in query order, so prepending from its end keeps pinned A, B as A, B.
					list.add(0,topList.get(topList.size()-1-i));
				}
			}	
			
			
			if(getActivity() == null){
				return;
			}			
				getActivity().runOnUiThread(new Runnable() {
					public void run() {	
						empty_view.setImageResource(R.drawable.no_search_result);
						adapter.setList(list);					
						adapter.notifyDataSetChanged();
					}
				});
	}
	
	/**
	 * Handles a tap on an item's image: drafts open the editor without a request code, failed
	 * sends are resent, and sent notices with Revoke "0" can be revoked after a network check;
	 * already revoked notices do nothing.
	 */
	public void ImgOnClick(final Notice announcement){
		
		if(announcement.draftflag!=null&&announcement.draftflag==1){//草稿状态
			Intent intent = new Intent(getActivity(),NewSendMessageActivity.class);
			intent.putExtra("title", "公告");
			intent.putExtra("reSend", announcement);
			startActivity(intent);
		}else{
			if(announcement.SendStatus.equals("1")){//发送失败
				sendNotify(announcement);
			}else{//成功后 没撤回的 可以撤回
				if(announcement.Revoke.equals("0")){
					if(ConUtil.isConn(getActivity())){
						uialert.show("提示", "确定撤销？", "取消", "确定", new com.ixvivik.qihua.tools.UIAlertView.AlertCallBack() {

							@Override
							public void onCallBack(boolean isOK) {
								if(isOK){
									// The loading dialog stays up until HanderRecvMsg receives
									// 200019, which dismisses it whatever uMsgCode is.
									showLoadingDialog("正在撤回，请稍后");
									mQihuaJni.RevokeMsgBoard(announcement.ID);
								}								
							}
						}, getActivity());
								
					}else{
						showToast("请检查网络");
					}
				}
			}
		}
	}
	
	

	@Override
	public void HanderRecvMsg(int iMsgType, int uMsgCode, int langCode,
			String M1, String M2, String M3) {
		super.HanderRecvMsg(iMsgType, uMsgCode, langCode, M1, M2, M3);
		switch(iMsgType)
		{
		// RevokeMsgBoard result: uMsgCode 0 reloads the list, any other value shows a failure
		// toast; the notifyDataSetChanged call runs before the asynchronous reload finishes, so it
		// shows the current list.
		case 200019: 
			if(uMsgCode ==0){
				dismissDialog();
				initData();
				adapter.notifyDataSetChanged();
			}else{
				dismissDialog();
				showToast("撤回失败");
			}
			break;
		// On success a toast shows only when NoticeManager.isSendorSave is 0, then the flag is
		// reset to 0 and the list reloads; on failure the toast shows only when the flag is 111,
		// and the flag is left unchanged.
		case 200018:
			if(uMsgCode ==0){
				dismissDialog();	
				if(NoticeManager.isSendorSave==0){
				Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
				}
				NoticeManager.isSendorSave=0;
				initData();
				adapter.notifyDataSetChanged();
			}else{
				dismissDialog();	
				if(NoticeManager.isSendorSave==111){
					Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			break;
		}
	}

	/**
	 * Resends only when ConUtil reports a connection, and otherwise does nothing; a
	 * RepeatSendMsgBoard return of 0 closes the loading dialog at once, and any other value leaves
	 * it open until HanderRecvMsg handles 200018 or 200019.
	 */
	public void sendNotify(final Notice announcement){
		if(ConUtil.isConn(getActivity())){
			showLoadingDialog("发送中...");
			int res = mQihuaJni.RepeatSendMsgBoard(announcement.ID);
			if(res ==0) {
				dismissDialog();
				return;
			} 
	    }
	
	}
	
}
