/*
 * Lists notices read from the local database with getNoticeByType(2, 0), moving pinned ones to the
 * top. initData reloads on a background thread and swaps the result into the shared list on the UI
 * thread. It runs after the activity is created, on every resume, on refresh and load-more, and
 * when HanderRecvMsg gets message 100004 or 200019. searchData filters by a name. Tapping a row
 * opens it in WebViewActivity unless it was revoked, and a long press deletes a read notice after
 * confirmation.
 */
package com.ixvivik.qihua.soft.notice;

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

import java.util.ArrayList;
import java.util.List;

public class MessageLayoutLeft extends BaseFragment {

	private MessageLeftAdapter adapter;
	private ImageView empty_view;
	
	/**
	 * Backs the adapter and is read by index in both click listeners, so it must match what the
	 * list view shows; initData changes it only on the UI thread.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();

	private DragListView lv_message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.message_layout_left, container,
				false);
		lv_message = (DragListView) v.findViewById(R.id.lv_message_left);
		empty_view = (ImageView) v.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
		// Both callbacks reload the whole list with initData; there is no paging.
		lv_message.setRefreshableAndLoadMoreable(true, false);
		lv_message.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				initData();
			}

			@Override
			public void onLoadMore() {
				initData();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before initData's UI step runs, and onActivityCreated comes
		// before onResume.
		adapter = new MessageLeftAdapter(list, getActivity(), mdbSevice);
		lv_message.setAdapter(adapter);
		lv_message.setEmptyView(empty_view);
		lv_message.setOnItemClickListener(lv_messageOnClick);
		initData();

	}

	public void initData() {
		try {
			// The empty view is reset here because searchData swaps in the no-result image.
			empty_view.setImageResource(R.drawable.wutongzhi);
			new Thread(new Runnable() {

				@Override
				public void run() {
					final ArrayList<Notice> tempList = mdbSevice.getNoticeByType(2, 0);
					if (tempList != null) {
						// The loop walks a copy, since removing from tempList while iterating over
						// it would throw ConcurrentModificationException. A notice is pinned when
						// its SendStatus is "0", toptime is set, and StringUtils.isShowTopImg
						// accepts endtoptime and istop.
						List<Notice> list = new ArrayList<Notice>();
						list.addAll(0, tempList);
						ArrayList<Notice> topListTemp = new ArrayList<Notice>();
						if (list.size() > 0) {
							for (Notice notice : list) {
								if (notice.SendStatus.equals("0")) {
									if (notice.toptime != null && StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
										tempList.remove(notice);
										topListTemp.add(0, notice);
									}
								}
							}
						}
						if (topListTemp.size() > 0) {
							for (int i = 0; i < topListTemp.size(); i++) {
								tempList.add(0, topListTemp.get(i));
							}
						}
					}

					// The fragment may have been detached while the query ran; without this check
					// getActivity() would be null and the UI post would crash.
					if (null == getActivity()) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing and refilling keeps the same list object that the click
							// listeners read, in step with the adapter.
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same pinning as initData but on the calling thread, and replaces the list field
	 * with the query result instead of refilling it.
	 */
	public void searchData(String name) {
		ArrayList<Notice> tempList = mdbSevice.searchNoticeByType(2, 0,name);
		list = tempList;
		if (list != null) {
			List<Notice> listArraylist = new ArrayList<Notice>();
			listArraylist.addAll(0, list);
			ArrayList<Notice> topListTemp = new ArrayList<Notice>();
			if (listArraylist.size() > 0) {
				for (Notice notice : listArraylist) {
					if (notice.SendStatus.equals("0")) {
						if (notice.toptime != null && StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
							list.remove(notice);
							// As in initData, prepending here and again below keeps the pinned
							// order: A, B stays A, B.
							topListTemp.add(0, notice);
						}
					}
				}
			}
			if (topListTemp.size() > 0) {
				for (int i = 0; i < topListTemp.size(); i++) {
					list.add(0, topListTemp.get(i));
				}
			}

			if (null == getActivity()) {
				return;
			}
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

	AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if(FastClickUtil.isFastClick()){
				return;
			}
			// Converts the list view position into an index in list by subtracting the header and
			// footer counts.
			int index = i - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
			if (list.get(index).Revoke.equals("1")) {
				new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isOk) {
					}
				}, getActivity());
			} else {
				// Marks the notice as seen in the native layer before opening it; the page is
				// started for a result with request code 100.
				mQihuaJni.SetSeeInfo(1, list.get(index).ID);
				startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
						.putExtra("key_intowebviewpage", list.get(index).URL).
								putExtra("key_webviewpagetitle", list.get(index).Subject).
								putExtra("key_compytitle", list.get(index).Type + "").
								putExtra("key_webviewpagetitle", "官网")
								.putExtra("data", list.get(index))
								.putExtra("titleType", "tongzhi"), 100);
			}
		}
	};

	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final int pos = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
			// Only notices whose SeeFlag is "1" can be deleted; others get a toast instead.
			if (list != null && list.get(pos).SeeFlag.equals("1")) {
                final Notice notice = list.get(pos);
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            // A refresh may replace the list's contents while the dialog is open,
                            // so deletion happens only if the notice is still present. It is then
                            // removed natively, from the database and from the list before the
                            // adapter is refreshed.
                            if (list.contains(notice)) {
                                mQihuaJni.DeleteNotice(notice.ID);
                                mdbSevice.delNoticeById(notice.ID);
                                list.remove(notice);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, getActivity());
            }else {
                Toast.makeText(getActivity(),"此条未读，禁止删除",Toast.LENGTH_SHORT).show();
            }
			// Returning true consumes the long press, so no item click follows.
			return true;
		}
	};

	@Override
	public void HanderRecvMsg(int msgid, int err, int param, String param1, String param2, String param3) {
		super.HanderRecvMsg(msgid, err, param, param1, param2, param3);
		switch (msgid) {
			case 100004:
			case 200019:
				initData();
				break;

		}

	}

}
