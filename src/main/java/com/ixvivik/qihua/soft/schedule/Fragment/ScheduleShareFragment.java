/*
 * Shows the schedules returned by getSharedScheduleList in a list that reloads in full on both
 * refresh and load-more. A tap opens ScheduleDetailActivity only when the entry has neither
 * RevokeFlag nor Deleted equal to 1; otherwise it shows a short toast. A long press offers
 * deletion only for entries whose RevokeFlag is 1, and that deletion happens locally: the row is
 * removed from the database and the object from the list, with no request sent. initData needs the
 * adapter built in onActivityCreated.
 */
package com.ixvivik.qihua.soft.schedule.Fragment;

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
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleShareFragmentAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：通知我查看的
 *
 */
public class ScheduleShareFragment extends BaseFragment {
    private DragListView lv_announcement_right;

    /**
     * Cleared and refilled in place by initData, so the adapter always reads this instance.
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    public ScheduleShareFragmentAdapter adapter ;
    private UIAlertView uialert = new UIAlertView();
    private ImageView empty_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_share, container, false);
        lv_announcement_right = (DragListView)view.findViewById(R.id.lv_announcement_right);
        empty_view  = (ImageView)view.findViewById(R.id.empty_view);
        // Load-more is off, yet onLoadMore still reloads everything if the view ever calls it.
        lv_announcement_right.setRefreshableAndLoadMoreable(true, false);
        lv_announcement_right.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // initData itself calls completeRefresh and completeLoadMore, so neither callback
                // needs to end the gesture separately.
                initData();
            }

            @Override
            public void onLoadMore() {
                initData();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        adapter = new ScheduleShareFragmentAdapter(schedules,getActivity());
        lv_announcement_right.setEmptyView(empty_view);
        lv_announcement_right.setAdapter(adapter);
        lv_announcement_right.setOnItemClickListener(lv_messageOnClick);
        lv_announcement_right.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header and footer rows so the index points into schedules; one header
                // row turns position 1 into index 0.
                int	dataPosition = position - lv_announcement_right.getFooterViewsCount()-lv_announcement_right.getHeaderViewsCount();
                final Schedule schedule  = schedules.get(dataPosition);
                // For entries not flagged as revoked, the press is still consumed by the true
                // return below, and nothing else happens.
                if (schedule.RevokeFlag == 1)
                {
                    new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isYes)
                        {
                            if(isYes){
                                // Deletion is by ID in the local database only; nothing is sent to
                                // RevokeSchedule, unlike the sent-schedule list.
                                ScheduleDbManager.getInstance().deleteScheduleById(schedule.ID);
                                schedules.remove(schedule);
                                // The list is redrawn only after a confirmed delete; cancelling
                                // leaves both the data and the view untouched.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, getActivity());
                }

                return true;
            }
        });
        initData();
    }


    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            int dataPosition = position - lv_announcement_right.getFooterViewsCount() - lv_announcement_right.getHeaderViewsCount();
            Schedule schedule = schedules.get(dataPosition);
            // An entry is openable only when it is not revoked and not deleted, meaning neither
            // flag equals 1.
            if (null != schedule && schedule.RevokeFlag != 1 && schedule.Deleted != 1)
            {
                mQihuaJni.SetSeeInfo(2, schedule.ID);
                Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
                intent.putExtra("schedule", schedule);
                // 带返回值启动
                getActivity().startActivityForResult(intent,
                        100);
            }
            else
            {
                Toast.makeText(getActivity(), "日程不可查看", Toast.LENGTH_SHORT).show();
            }
        }
    };



    public void initData()
    {
        // Replaces the whole list on each call; no rows from a previous load are kept or merged.
        List<Schedule> sharedList  =  ScheduleDbManager.getInstance().getSharedScheduleList();
        schedules.clear();
        schedules.addAll(sharedList);
        adapter.notifyDataSetChanged();
        lv_announcement_right.completeLoadMore();
        lv_announcement_right.completeRefresh();
    }
}
