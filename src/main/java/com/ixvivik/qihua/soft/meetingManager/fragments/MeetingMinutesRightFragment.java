/*
 * Shows the user's own meeting minutes, loaded from mdbSevice.getMinutesByType(true), in a
 * pull-to-refresh DragListView, with tap, long-press delete and search handled the same way as the
 * received list. A tap opens a sent item in WebViewActivity and a draft or unsent item in
 * AddMinuteActivity. Resending goes through the native RepeatSendConfNoticeSummary call while a
 * loading dialog is shown; the outcome arrives later as message 200033 in HanderRecvMsg. The
 * static MeetingNoticeUtils.isAddMinute flag decides whether that message shows toasts and
 * reloads, and it is cleared at view creation and after each 200033 message.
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
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingMinutesRightAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 会议纪要列表fragment
 */
public class MeetingMinutesRightFragment extends BaseFragment {
    private ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
    private DragListView lv_message;
    public MeetingMinutesRightAdapter adapter;
    UIAlertView uialert = new UIAlertView();
    private ImageView empty_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.message_layout_right_minutes, container, false);
        lv_message = (DragListView) convertView.findViewById(R.id.lv_message_right);
        empty_view = (ImageView) convertView.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        lv_message.setRefreshableAndLoadMoreable(true, false);
        lv_message.setOnRefreshAndLoadMoreListener(listerner);
        //重置标志
        MeetingNoticeUtils.isAddMinute = false;
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is given this fragment as well as the list, so it can call back into public
        // methods such as ImgOnClick.
        adapter = new MeetingMinutesRightAdapter(list, getActivity(), mdbSevice, MeetingMinutesRightFragment.this);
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


    public void initData() {
        // Restores the default empty image after a search set the no-results image.
        empty_view.setImageResource(R.drawable.wujiyao);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<ConfNoticeSummary> tempList = mdbSevice
                        .getMinutesByType(true);
                if(getActivity() == null){return;}
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Refills the shared list in place so the adapter and listeners keep the
                        // same instance.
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

    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            int pos = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            ConfNoticeSummary confSum = list.get(pos);
            mQihuaJni.SetSeeInfo(9, confSum.id);
            // The web page opens only when SendStatus is 0 and draftflag is not 1; for example,
            // SendStatus 1 or draftflag 1 opens the editor with the item instead.
            if(confSum != null && confSum.SendStatus == 0 && confSum.draftflag != 1){
                // 检查是否已经有已经存在的webviewactivity
                ScreenManager.getScreenManager().popActivity(WebViewActivity.class);
                Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
                // 键值对方式传递 h5文件
                mIntent.putExtra("key_intowebviewpage", list.get(pos).URL);
                mIntent.putExtra("data", list.get(pos));
                mIntent.putExtra("titleType", "confSummary");
                startActivityForResult(mIntent, 100);
            }else {
              //跳转到编辑页面
                Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
                intent.putExtra("confNoticeSummary", list.get(pos));
                startActivityForResult(intent, 100);
            }
        }
    };

    //长按删除
    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            final int pos = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            // Unlike the received list, items here are not checked for SeeFlag, so any item can be
            // deleted.
            final ConfNoticeSummary summary = list.get(pos);
            uialert.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isSure) {
                    // Checks that the item is still present, because a reload or search may have
                    // replaced the list while the dialog was open.
                    if (isSure && list.contains(summary)) {
                        mdbSevice.deleteConNoticeSummary(summary.id);
                        list.remove(summary);
                        adapter.notifyDataSetChanged();
                    }
                }
            },getActivity());
            return true;
        }
    };

    public void searchData(String searchText) {
        // The query runs on the caller's thread and replaces the list field; only the adapter
        // update is posted to the UI thread.
        list = mdbSevice.searchConfNoticeSummaryByType(true, searchText);
        if(getActivity() != null){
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

    /**
     * Any SendStatus other than 1, including 0, opens the editor rather than resending.
     */
    public void ImgOnClick(ConfNoticeSummary conf) {
        //SendStatus为1时重新发送，否则进入编辑页面
        if(conf.SendStatus == 1){
            sendNotify(conf);
        }else {
            Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
            intent.putExtra("confNoticeSummary", conf);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void HanderRecvMsg(int msgType, int arg1, int arg2,
                              String outuser, String sernderUser, String userGuid) {
        super.HanderRecvMsg(msgType, arg1, arg2, outuser, sernderUser, userGuid);
        // Both outcomes dismiss the loading dialog from sendNotify; arg1 of 0 counts as success
        // and any other value as failure, and toasts and the reload are skipped while isAddMinute
        // is true.
        if (msgType == 200033) {
            if (arg1 == 0) {
                dismissDialog();
                if (!MeetingNoticeUtils.isAddMinute) {
                    Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    initData();
                    // This runs before the background reload finishes, so it redraws the current
                    // items; the reload notifies the adapter again when its data arrives.
                    adapter.notifyDataSetChanged();
                }
            } else {
                dismissDialog();
                if (!MeetingNoticeUtils.isAddMinute) {
                    Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                }
            }
            // Clearing the flag here means it suppresses at most one 200033 message.
            MeetingNoticeUtils.isAddMinute = false;
        }
    }

    public void sendNotify(ConfNoticeSummary conf) {
        // With no connection it returns before showing a dialog or calling the native layer.
        if (!ConUtil.isConn(getActivity())) {
            return;
        }
        showLoadingDialog("发送中...");
        int id = conf.id;
        // 重新发送会议纪要
        int ret = mQihuaJni.RepeatSendConfNoticeSummary(id);
        // A return value of 0 closes the dialog at once; otherwise the dialog stays open until the
        // 200033 message dismisses it.
        if (ret == 0) {
            dismissDialog();
        }
    }
}
