/*
 * Shows the schedules returned by getSendScheduleList in a pull-to-refresh list, and lets the user
 * open one or ask to revoke it. initData refills the schedules list in place, and the adapter
 * reads that same list. initData runs once the adapter exists in onActivityCreated, again on
 * pull-to-refresh, and again when HanderRecvMsg receives one of three reload ids. A confirmed long
 * press stores the entry in revokeSchedule and calls RevokeSchedule, but the entry leaves the
 * database and the list only when message 200802 arrives with commandid 0. A tap passes the
 * schedule to SetSeeInfo and opens ScheduleDetailActivity for a result.
 */
package com.ixvivik.qihua.soft.schedule.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCreateFragmentAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我创建的日程
 *
 */
public class ScheduleCreateFragment extends BaseFragment {

    private DragListView dragListView;
    /**
     * This is the one instance the adapter holds, so it is cleared and refilled but never
     * replaced.
     */
    private List<Schedule> schedules = new ArrayList<>();
    private ScheduleCreateFragmentAdapter adapter;
    /**
     * Holds the entry waiting for a revoke reply. It stays null until the user first confirms a
     * deletion, so a reply that arrives before then changes no data.
     */
    private Schedule revokeSchedule;
    private ImageView empty_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_create, container, false);
        dragListView = (DragListView) view.findViewById(R.id.lv_announcement_left);
        empty_view  = (ImageView)view.findViewById(R.id.empty_view);
        // Refresh is enabled and load-more is disabled, which is why onLoadMore is empty.
        dragListView.setRefreshableAndLoadMoreable(true, false);
        dragListView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                initData();
                dragListView.completeRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after the view exists, and initData calls
        // notifyDataSetChanged on it. So the adapter must be set before the initData call at the
        // end of this method.
        adapter = new ScheduleCreateFragmentAdapter(schedules, getActivity());
        dragListView.setAdapter(adapter);
        // The ListView shows this image in place of the rows whenever the adapter reports no
        // items.
        dragListView.setEmptyView(empty_view);
        dragListView.setOnItemClickListener(onItemClickListener);
        dragListView.setOnItemLongClickListener(delonItemLongClickListener);
        initData();
    }

    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Turns the list position, which counts header and footer rows, into an index into
            // schedules. For example, with one header and no footer, position 1 gives index 0.
            final int dataPosition = position - dragListView.getFooterViewsCount() - dragListView.getHeaderViewsCount();
            UIAlertView uiaert = new UIAlertView();
            uiaert.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isYes) {
                    if (isYes) {
                        showLoadingDialog();
                        // The entry is stored before the request goes out, so that the reply
                        // handler knows which object to drop.
                        revokeSchedule = schedules.get(dataPosition);
                        mQihuaJni.RevokeSchedule(revokeSchedule.ID);
                    }
                }
            }, getActivity());

            // Returning true consumes the long press, so no normal item click fires afterward.
            return true;
        }
    };

    public void initData() {
        // An empty result leaves schedules empty, so the empty view appears.
        List<Schedule> sendList = ScheduleDbManager.getInstance().getSendScheduleList();
        schedules.clear();
        schedules.addAll(sendList);
        adapter.notifyDataSetChanged();
        dragListView.completeLoadMore();
        dragListView.completeRefresh();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Repeat taps that FastClickUtil reports as too fast are dropped, so at most one
            // detail screen opens per tap burst.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            int dataPosition = position - dragListView.getFooterViewsCount() - dragListView.getHeaderViewsCount();
            Schedule schedule = schedules.get(dataPosition);
            mQihuaJni.SetSeeInfo(2, schedule.ID);
            // The activity, not the fragment, starts the detail screen, so the result for request
            // code 100 goes to the host activity's onActivityResult.
            Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
            intent.putExtra("schedule", schedule);
            // 带返回值启动
            getActivity().startActivityForResult(intent,
                    100);
        }
    };

    @Override
    public void HanderRecvMsg(int id, int commandid, int para, String uid, String workid, String param) {
        super.HanderRecvMsg(id, commandid, para, uid, workid, param);
        // Ids 100004, 200015 and 200019 share a single branch that reloads the whole list from the
        // database.
        switch (id) {
            // 刷新列表
            case 100004:
            case 200015:
            case 200019:
                initData();
                break;

            case 200802://日程撤消
                // The loading dialog opened by the long-press confirmation is closed whatever the
                // reply says.
                dismissDialog();
                // Only commandid 0 removes the entry; any other value leaves the database and list
                // unchanged.
                if (commandid == 0) {
                    // 有待撤消的日程时才去改变list的值
                    if (revokeSchedule != null) {
                        revokeSchedule.RevokeFlag = 1;
                        ScheduleDbManager.getInstance().deleteScheduleById(revokeSchedule.ID);
                        // List.remove(Object) drops the first element equal to the stored entry;
                        // the database row was already deleted by ID on the line above.
                        schedules.remove(revokeSchedule);
                    }
                }
                // The list is redrawn in both outcomes.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
