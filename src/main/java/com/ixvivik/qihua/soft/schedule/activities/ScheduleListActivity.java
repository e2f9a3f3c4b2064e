/*
 * Lists shared schedules read from the local database. The list reloads on every onResume, so a
 * row deleted by the detail screen is gone on return. Tapping a schedule that isn't revoked
 * reports it as seen to the native layer and opens ScheduleDetailActivity; a revoked one shows a
 * toast instead. Long-pressing a revoked schedule asks for confirmation, then removes it from both
 * the database and the list.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleListAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout title_btnBack;
    private ImageView scheduleIcon;
    private DragListView scheduleList;
    private ScheduleListAdapter adapter;
    /**
     * Backs the adapter; initData and the delete callback change it in place, then notify the
     * adapter.
     */
    private List<Schedule> list = new ArrayList<Schedule>();
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_schedule_list);
        initTitle();
        initView();
    }
    
    private void initTitle() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        scheduleIcon = (ImageView) findViewById(R.id.schedule_icon);
        title_btnBack.setOnClickListener(this);
        scheduleIcon.setOnClickListener(this);
    }

    private void initView(){
        scheduleList = (DragListView) findViewById(R.id.schedule_list);
        adapter = new ScheduleListAdapter(this,list);
        scheduleList.setAdapter(adapter);
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The list may have header views, so the header count is subtracted to turn the
                // row position into an index into list.
                int i = arg2-scheduleList.getHeaderViewsCount();
                final Schedule schedule = list.get(i);
                // RevokeFlag 1 marks a revoked schedule.
                if(schedule != null && schedule.RevokeFlag != 1){
                    // Kind 11 is the code the reminder list also uses when it marks a schedule as
                    // seen.
                    mQihuaJni.SetSeeInfo(11, schedule.ID);
                    Intent intent = new Intent(ScheduleListActivity.this,ScheduleDetailActivity.class);
                    intent.putExtra("schedule", schedule);
                    startActivity(intent);
                }else{
                    // The 0 is the value of Toast.LENGTH_SHORT.
                    Toast.makeText(ScheduleListActivity.this, "日程不可查看", 0).show();
                    return;
                }
            }
        });
        
        scheduleList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                int i = arg2 - scheduleList.getHeaderViewsCount();
                // Declared final so the dialog callback can reach it.
                final Schedule schedule = list.get(i);
                // only revoked schedules can be deleted locally
                if(schedule.RevokeFlag == 1){
                    new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                        
                        @Override
                        public void onCallBack(boolean operation) {
                            if(operation){
                                // Deletes the database row first, then removes the same object
                                // from memory and redraws.
                                ScheduleDbManager.getInstance().deleteScheduleById(schedule.ID);
                                list.remove(schedule);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, ScheduleListActivity.this);
                }
                // Returns true for every row, so the long press is consumed even when nothing is
                // offered.
                return true;
            }
        });
    }
    
    private void initData(){
        List<Schedule> dbList = ScheduleDbManager.getInstance().getSharedScheduleList();
        list.clear();
        list.addAll(dbList);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate picks up deletions and new data each time the
        // screen comes back.
        initData();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btnBack:
            finish();
            break;
        case R.id.schedule_icon:
            startActivity(new Intent(this, ScheduleSplashActivity.class));
            break;
        }
    }
}
