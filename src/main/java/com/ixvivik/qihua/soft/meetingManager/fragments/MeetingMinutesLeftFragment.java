/*
 * Shows the received meeting minutes: it loads them from mdbSevice.getMinutesByType(false), lists
 * them in a pull-to-refresh DragListView, opens a tapped item in WebViewActivity, and deletes a
 * long-pressed item after confirmation. The list field is shared by the adapter and both
 * listeners, so reloads refill it in place, while a search swaps in a new list. The order of calls
 * matters: onCreateView finds the views, onActivityCreated builds the adapter and then loads data,
 * and later loads come from pull-to-refresh or from two message types received through
 * HanderRecvMsg.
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
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingMinutesLeftAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 会议纪要列表fragment
 */
public class MeetingMinutesLeftFragment extends BaseFragment {
    private ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
    private DragListView lv_message;
    private ImageView empty_view;
    private MeetingMinutesLeftAdapter adapter;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        // Only pull-to-refresh is enabled (load-more is false), so onLoadMore below is never used
        // by this list.
        View convertView = inflater.inflate(R.layout.message_layout_left_minutes, container, false);
        lv_message = (DragListView) convertView.findViewById(R.id.lv_message_left);
        empty_view = (ImageView) convertView.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        lv_message.setRefreshableAndLoadMoreable(true, false);
        lv_message.setOnRefreshAndLoadMoreListener(listerner);

        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // The adapter is created here rather than in onCreateView, so initData must not run before
        // this point or it would call setList on a null adapter.
        adapter = new MeetingMinutesLeftAdapter(list, getActivity(), mdbSevice);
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

    /**
     * Switches the empty view back to the no-minutes image in case a search had set it, then
     * queries on a worker thread and applies the result on the UI thread.
     */
    public void initData() {
        try {
            empty_view.setImageResource(R.drawable.wujiyao);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<ConfNoticeSummary> tempList = mdbSevice
                            .getMinutesByType(false);
                    // The fragment may be detached while the query runs; returning here skips
                    // every view update, including the refresh-complete calls.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null result leaves the current items shown and does not call
                            // completeRefresh.
                            if (null != tempList) {
                                // Clearing and refilling keeps the same list instance that the
                                // click and long-press listeners index into.
                                list.clear();
                                list.addAll(tempList);
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                                lv_message.completeLoadMore();
                                lv_message.completeRefresh();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // Converts the adapter position to a list index by removing header and footer counts;
            // with one header and no footers, position 1 becomes index 0.
            int pos = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            // The item id is passed to the native layer before the page opens.
            mQihuaJni.SetSeeInfo(9, list.get(pos).id);
            // 检查是否已经有已经存在的webviewactivity
            ScreenManager.getScreenManager().popActivity(WebViewActivity.class);
            Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
            // 键值对方式传递 h5文件
            mIntent.putExtra("key_intowebviewpage", list.get(pos).URL);
            mIntent.putExtra("data", list.get(pos));
            mIntent.putExtra("titleType", "confSummary");
            startActivityForResult(mIntent, 100);

        }
    };

    //长按删除
    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            // Uses the same header and footer adjustment as the tap handler so both resolve to the
            // same item.
            final int pos = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            // The list can be null here after searchData stores a null search result, so it is
            // checked first; only items with SeeFlag equal to 1 may be deleted, and any other
            // value shows a toast instead.
            if (list != null && list.get(pos).SeeFlag == 1) {
                final ConfNoticeSummary summary = list.get(pos);
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isSure) {
                        // Deletion runs only if the item is still in the list at confirm time,
                        // because a reload or search may have changed the list while the dialog
                        // was open.
                        if (isSure && list.contains(summary)) {
                            mdbSevice.deleteConNoticeSummary(summary.id);
                            list.remove(summary);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, getActivity());
            } else {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }

            // Returning true consumes the long press so it is not also handled as a tap.
            return true;
        }
    };

    public void searchData(String searchText) {
        // The query runs on the caller's thread, and the field now points to the search result, so
        // later reloads refill this new list.
        list = mdbSevice.searchConfNoticeSummaryByType(false, searchText);
        if (list != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the no-results image for an empty search; initData puts the default
                    // image back.
                    empty_view.setImageResource(R.drawable.no_search_result);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void HanderRecvMsg(int msgType, int arg1, int arg2,
                              String outuser, String sernderUser, String userGuid) {
        super.HanderRecvMsg(msgType, arg1, arg2, outuser, sernderUser, userGuid);
        // Only these two message types cause a reload; all others are handled by the base class
        // alone.
        if (msgType == 100004
                || msgType == 200019) {
            initData();
        }
    }
}
