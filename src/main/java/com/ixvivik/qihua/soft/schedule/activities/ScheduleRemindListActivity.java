/*
 * Lists schedule reminders read from the local database, reusing the schedule list layout with a
 * different title. The list reloads on every onResume. Tapping a reminder finds its schedule by
 * the server ID held in SchID. If that schedule exists and isn't revoked, both the schedule and
 * the reminder are reported as seen and ScheduleDetailActivity opens; otherwise a toast is shown.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleRemindListAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindListActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout title_btnBack;
    private ImageView scheduleIcon;
    private TextView title_page;
    private DragListView scheduleList;
    private ScheduleRemindListAdapter adapter;
    private List<ScheduleRemind> list = new ArrayList<ScheduleRemind>();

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
        // The layout is shared with ScheduleListActivity, so the title text is overwritten here.
        title_page = (TextView) findViewById(R.id.title_page);
        title_page.setText("日程提醒");
        title_btnBack.setOnClickListener(this);
        scheduleIcon.setOnClickListener(this);
    }

    private void initView() {
        scheduleList = (DragListView) findViewById(R.id.schedule_list);
        adapter = new ScheduleRemindListAdapter(this, list);
        scheduleList.setAdapter(adapter);
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Subtracts the header view count to turn the row position into an index into
                // list.
                int i = arg2 - scheduleList.getHeaderViewsCount();
                ScheduleRemind remind = list.get(i);
                // Looks up by server ID, not local ID; a reminder whose schedule isn't stored
                // locally gets null and falls to the toast.
                Schedule schedule = ScheduleDbManager.getInstance().getScheduleByServId(remind.SchID);
                if (schedule != null && schedule.RevokeFlag != 1) {
                    // Kind 11 marks the schedule and kind 12 marks the reminder itself, so the
                    // reminder list and the schedule list both treat them as seen.
                    mQihuaJni.SetSeeInfo(11, schedule.ID);
                    mQihuaJni.SetSeeInfo(12, remind.ID);
                    Intent intent = new Intent(ScheduleRemindListActivity.this,
                            ScheduleDetailActivity.class);
                    intent.putExtra("schedule", schedule);
                    startActivity(intent);
                } else {
                    // The 0 is the value of Toast.LENGTH_SHORT.
                    Toast.makeText(ScheduleRemindListActivity.this, "日程不可查看",
                            0).show();
                    return;
                }
            }
        });
    }

    private void initData() {
        List<ScheduleRemind> dbList = ScheduleDbManager.getInstance().getScheduleReminds();
        list.clear();
        list.addAll(dbList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps the list in step with changes made in the detail screen.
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
