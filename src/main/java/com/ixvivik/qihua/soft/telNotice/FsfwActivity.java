/*
 * Shows a paged list of the recipients of a notice. The recipients come from the comma-separated
 * "recvUsers" intent extra after mQihuaJni.AccountToUserID converts it to user IDs. initData loads
 * one page on a worker thread through getRecvUsers. It then, on the UI thread, replaces (page 0)
 * or extends the shared userInfors list that FsfwAdapter renders. Pull-to-refresh resets page to 0
 * and load-more increments it before calling initData again, and getRecvUsers switches load-more
 * off once the last page is reached.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class FsfwActivity extends BaseActivity implements View.OnClickListener ,DragListView.onRefreshAndLoadMoreListener {
    private RelativeLayout titleleft;
    private TextView titlecontext;
    private DragListView listView;
    private FsfwAdapter adapter;
    /**
     * The same list instance is handed to FsfwAdapter, so it must be changed in place, and only on
     * the UI thread, before calling notifyDataSetChanged.
     */
    private ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
    private String recvUsers;
    /**
     * Filled from recvUsers on the first load and then reused, so later refreshes page through the
     * same split array.
     */
    String[] users;
    //是否第一次获取
    private boolean isFirst = true;
    //分页数
    private int limit = 20;
    //当前页码，从0开始
    private int page = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsfw);
        initView();
        initData();
    }


    private void initData() {
        // Re-read and re-converted on every call, including each refresh and load-more.
        recvUsers = getIntent().getStringExtra("recvUsers");
        recvUsers = mQihuaJni.AccountToUserID(recvUsers);
        if(isFirst){
            showLoadingDialog("请稍等");
        }
        isFirst = false;
        // Captures the page number now, so the result is merged by the page it was loaded for even
        // if page changes while the thread runs.
        final int loadPage = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<UserInfor> worksArray = getRecvUsers(recvUsers, loadPage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // A page-0 result replaces the list, which covers both the first load and
                        // a refresh, and any later page is appended.
                        if(loadPage == 0) {
                            userInfors.clear();
                        }
                        userInfors.addAll(worksArray);
                        adapter.notifyDataSetChanged();

                        // Both are ended whichever gesture started the load, since initData does
                        // not track which one it was.
                        listView.completeRefresh();
                        listView.completeLoadMore();
                    }
                });
            }
        }).start();
    }

    private void initView() {
        titleleft =  (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("发送范围");
        titleleft.setOnClickListener(this);
        listView = (DragListView) findViewById(R.id.fsfw_list);
        listView.setRefreshableAndLoadMoreable(true, true);
        listView.setOnRefreshAndLoadMoreListener(this);
        adapter = new FsfwAdapter(userInfors);
        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        //重置加载更多的回调
        listView.setRefreshableAndLoadMoreable(true, true);
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    /**
     * Uses the activity's current page field.
     */
    public ArrayList<UserInfor> getRecvUsers(String recvUsers){
        return getRecvUsers(recvUsers, page);
    }

    /**
     * Cuts one page of limit IDs out of users. For example, with 45 IDs page 0 covers 0..19 and
     * page 1 covers 20..39. Page 2 has end 60, which is clamped to 45, so it yields 40..44 and
     * load-more is turned off. An empty or null recvUsers returns an empty list.
     */
    private ArrayList<UserInfor> getRecvUsers(String recvUsers, int page){
        ArrayList<UserInfor> infors = new ArrayList<UserInfor>();
        if (!TextUtils.isEmpty(recvUsers)){
            if(users == null || users.length == 0)
                users = recvUsers.split(",");
            int size = users.length;
            if(size == 0){
                //消息总数为0的时候，取消加载更多回调
                listView.setRefreshableAndLoadMoreable(false, false);
                return infors;
            }
            int start = page * limit;
            int end = (page + 1) * limit;
            if(end >= size){
                //由于是联系人数据，不满足limit的话后面是不在加载了
                end = size;
                listView.setRefreshableAndLoadMoreable(true, false);
            }
            if(start >= size){
                //由于是联系人数据，不满足limit的话后面是不在加载了
                end = size - 1;
                listView.setRefreshableAndLoadMoreable(true, false);
            }

            for (int i = start; i < end; i++){
                String userId = users[i];
                // Each entry must parse as an integer, otherwise Integer.valueOf throws
                // NumberFormatException. An ID with no stored user is skipped.
                UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(userId));
                if(userInfor!=null){
                    userInfor.Address= dbSevice.getUserDeptStrAll(userInfor.UserID);//实例部门全称
                    // Skips a user that compares equal to one already collected on this page, but
                    // not across pages.
                    if(!infors.contains(userInfor)) {
                        infors.add(userInfor);
                    }
                }
            }
        }
        return infors;
    }

}
