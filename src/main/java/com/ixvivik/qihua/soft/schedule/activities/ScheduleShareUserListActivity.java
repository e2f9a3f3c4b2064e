/*
 * Shows, read-only, the users a schedule is shared with. The caller passes a comma-separated
 * userIds string. Each id is looked up through dbSevice, and the users found replace the contents
 * of list, which the adapter shares, before notifyDataSetChanged redraws it.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleShareUserListAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程分享人员名单
 */
public class ScheduleShareUserListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleleft;
    private TextView titlecontext;
    private ScheduleShareUserListAdapter adapter;
    private DragListView listview_all;
    /**
     * The same list object is handed to the adapter, so it must be changed in place (clear,
     * addAll) rather than reassigned.
     */
    public ArrayList<UserInfor> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_share_user_list);
        initView();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("分享范围");
        listview_all = (DragListView) findViewById(R.id.lv_all);
        // Pull-to-refresh and load-more are turned off; the list is filled once from the Intent.
        listview_all.setRefreshableAndLoadMoreable(false, false);
        adapter = new ScheduleShareUserListAdapter(this, list);
        listview_all.setAdapter(adapter);
        String userIds = getIntent().getStringExtra("userIds");
        if (!TextUtils.isEmpty(userIds)) {
            // For example, "3,7,12" gives three lookups, and an id with no stored user is skipped.
            // A non-numeric piece makes Integer.valueOf throw NumberFormatException.
            String[] split = userIds.split(",");
            List<UserInfor> userInfors = new ArrayList<>();
            for (String id : split) {
                UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(id));
                if (userInfor != null) {
                    userInfors.add(userInfor);
                }
            }

            // A missing or empty userIds skips this block and leaves the list empty.
            list.clear();
            list.addAll(userInfors);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:// 返回
                finish();
                break;
        }
    }
}
