/*
 * Lists received announcements from the local database, with pinned ones first, in a
 * pull-to-refresh DragListView. initData reads on a worker thread, reorders the results, then
 * swaps them into the shared list field on the UI thread; the adapter built in onActivityCreated
 * renders that same list, so onCreateView must have run first. A tap reports a non-revoked notice
 * as seen and opens it in WebViewActivity, and a long press deletes a read notice from both the
 * native layer and the database. Reloads come from onActivityCreated, every onResume,
 * pull-to-refresh and three incoming message types, while searchData replaces list with search
 * results.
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
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementFragmentLeft extends BaseFragment{
	
	private DragListView lv_announcement_left;
	private ImageView empty_view;	
	/**
	 * Backing data for the adapter: the click listeners index into it, initData clears and refills
	 * it, and searchData replaces it outright.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();
	
	private AnnouncemenLeftFragmentAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.announ_layout_left, container, false);
		
		lv_announcement_left = (DragListView)view.findViewById(R.id.lv_announcement_left);
		empty_view = (ImageView)view.findViewById(R.id.empty_view);
		
		lv_announcement_left.setRefreshableAndLoadMoreable(true, false);//设置支持下拉刷新，不支持加载更多
        lv_announcement_left.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

            @Override
            public void onRefresh() {
            	// completeRefresh below runs right after the background load starts, so the
            	// spinner stops before the data arrives; initData's UI runnable calls it again
            	// when the load ends.
            	initData();
                lv_announcement_left.completeRefresh();
            }

            @Override
            public void onLoadMore() {
            	initData();
            	lv_announcement_left.completeLoadMore();
            }
        });
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs lv_announcement_left from onCreateView; the adapter receives the same list
		// instance that initData later clears and refills.
		adapter = new AnnouncemenLeftFragmentAdapter(list, getActivity(),mdbSevice);
		lv_announcement_left.setAdapter(adapter);
		lv_announcement_left.setEmptyView(empty_view);
		lv_announcement_left.setOnItemClickListener(lv_messageOnClick);	
		lv_announcement_left.setOnItemLongClickListener(delonItemLongClickListener);
		initData();
	}
	
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so on first display initData runs twice, once from
		// onActivityCreated and once here.
		initData();
	}
	
	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Turns the ListView position into an index into list by subtracting the header and
			// footer view counts; with one header and no footer, pos 1 maps to index 0.
			final int position = pos-lv_announcement_left.getFooterViewsCount()-lv_announcement_left.getHeaderViewsCount();
			
			// Only notices whose SeeFlag is "1" can be deleted; any other value shows a toast
			// instead.
			if(list.get(position).SeeFlag.equals("1")){
				final Notice notice = list.get(position);
				UIAlertView alview = new UIAlertView();
				alview.show("删除信息", "是否要删除此条", "取消", "确定", new com.ixvivik.qihua.tools.UIAlertView.AlertCallBack() {
					
					@Override
					public void onCallBack(boolean isOK) {
						if(isOK){
							// Re-checks membership because a reload or search may have replaced
							// the entries while the dialog was open; the delete goes to the native
							// layer, then the database, then the in-memory list.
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
			// Returning true consumes the long press so no item click fires for it.
			return true;
		}
	};
	
	AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Taps that FastClickUtil reports as too quick are ignored.
			if(FastClickUtil.isFastClick())
			{
				return;
			}
			int position = pos-lv_announcement_left.getFooterViewsCount()-lv_announcement_left.getHeaderViewsCount();
			
			
			if(list.get(position).Revoke.equals("1")){//已被撤回
				// A revoked notice only gets an alert with an empty callback, and nothing is
				// marked as seen.
				UIAlertView alview = new UIAlertView();
				alview.show("提示", "该公告已被撤回，无法阅读", "", "确定", new com.ixvivik.qihua.tools.UIAlertView.AlertCallBack() {

					@Override
					public void onCallBack(boolean isOK) {
						
					}
				}, getActivity());
			}else{
			// Reports the notice as seen to the native layer with type 2 before opening it with
			// request code 100.
			mQihuaJni.SetSeeInfo(2, list.get(position).ID);
			startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("key_intowebviewpage",list.get(position).URL)
					.putExtra("key_webviewpagetitle",list.get(position).Subject).
					putExtra("key_compytitle",list.get(position).Type+"").
					putExtra("data", (Serializable) list.get(position)).putExtra("titleType","gonggao"), 100);
		}}
	};
	

	/**
	 * 从数据库获取所有收到的公告，置顶的排在前面
	 */
	public void initData(){
		try {
			// Resets the empty-view image, which searchData switches to the no-result picture.
			empty_view.setImageResource(R.drawable.wugonggao);
			new Thread(new Runnable() {
				public void run() {
					
					final ArrayList<Notice> tempList = mdbSevice.getNoticeByType(0, 0);
					ArrayList<Notice> templeft=new ArrayList<Notice>();
					// The loop walks a copy, so removing pinned notices from tempList does not
					// disturb the iteration.
					templeft.addAll(tempList);
					
					ArrayList<Notice> topList=new ArrayList<Notice>();
					if(templeft.size()>0){
						for (Notice  temp:templeft) {
							// A notice is pinned when SendStatus is "0", toptime is set and
							// StringUtils.isShowTopImg accepts endtoptime and istop; for query
							// order A, X, B with A and B pinned, topList becomes B, A and
							// prepending each gives A, B, X.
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
					
					
					// Drops the result if the fragment was detached while the query ran.
					if(getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// list is changed only here on the UI thread, and both completion
							// calls end whichever gesture started the load.
							list.clear();
							list.addAll(tempList);
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							lv_announcement_left.completeLoadMore();
							lv_announcement_left.completeRefresh();
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void searchData(String string){
		// The query runs on the calling thread and the list field is reassigned to its result, so
		// clicks index into search results until the next initData.
		list = mdbSevice.searchNoticeByType(0, 0, string);
		ArrayList<Notice> templeft=new ArrayList<Notice>();
		templeft.addAll(0,list);
		
		ArrayList<Notice> topList=new ArrayList<Notice>();
		if(templeft.size()>0){
			for (Notice  temp:templeft) {
				if(temp.SendStatus.equals("0")&&temp.toptime!=null
						&&StringUtils.isShowTopImg(temp.endtoptime, temp.istop)){
					list.remove(temp);
					// topList is built by prepending, so prepending again restores query order:
					// pinned A, B end up as A, B at the front.
					topList.add(0,temp);					
				}
			}
		}
	
		if(topList.size()>0){
		for (int i = 0; i < topList.size(); i++) {
			list.add(0,topList.get(i));
		}
	  }
		if(getActivity() == null) {
			return;
		}		
				getActivity().runOnUiThread(new Runnable() {
					public void run() {			
									
						// Switches the empty view to the no-search-result picture; initData
						// switches it back.
						empty_view.setImageResource(R.drawable.no_search_result);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void HanderRecvMsg(int iMsgType, int uMsgCode, int langCode,
			String M1, String M2, String M3) {
		super.HanderRecvMsg(iMsgType, uMsgCode, langCode, M1, M2, M3);
		// Types 100004, 200015 and 200019 each trigger a full reload; other types reach only the
		// super handler.
		switch(iMsgType)
		{
		case 100004:
		case 200015:
		case 200019:
			initData();
			break;

		}
		
	}

	
	
	
}
