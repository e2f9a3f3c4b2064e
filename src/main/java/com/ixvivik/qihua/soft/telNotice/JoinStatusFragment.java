/*
 * Lists the users whose IDs arrive as the comma-separated "ids" argument, 20 at a time, for one
 * JoinStatusActivity tab. onActivityCreated reads the arguments, puts JoinStatusAdapter over the
 * shared userInfors list, adds a header and loads page 0. Load-more then increments page and loads
 * again. getRecvUsers runs on a worker thread and looks up each ID in mdbSevice. It puts the
 * department in Address and, for the not-joining tab, the reason in Areacode. The result is posted
 * to mHandler, which merges it into the list and ends the list's loading state.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class JoinStatusFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener {

    //参与人员自定义列表
    private DragListView listView;
    private JoinStatusAdapter adapter;
    //通知id
    private int telNoticeID;
    private ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
    //通知接受人列表
    private String userIds;
    /**
     * Split from userIds on the first load and reused by every later page.
     */
    private String[] users;
    //当前页码
    private int page = 0;
    //分页数
    private static final int limit = 20;
    //是否为"不参加"列表
    private boolean isNotJoin = false;


    /**
     * 取出传入的参数
     */
    private void getParams() {
        Bundle bundle = getArguments();
        // Without arguments, userIds stays null and every load returns an empty list.
        if (bundle != null){
            userIds = bundle.getString("ids");
            telNoticeID = bundle.getInt("telNoticeID");
            isNotJoin = bundle.getBoolean("isNotJoin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the view is looked up here, while adapter and listener setup waits for
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_join_status, container,false);
        listView = (DragListView) view.findViewById(R.id.join_status_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be read before initData, since getRecvUsers depends on userIds,
        // telNoticeID and isNotJoin.
        getParams();
        adapter = new JoinStatusAdapter(userInfors, mdbSevice);
        listView.setAdapter(adapter);
        // Pull-to-refresh stays off, so only load-more can trigger further loads from this list.
        listView.setRefreshableAndLoadMoreable(false, true);
        listView.setOnRefreshAndLoadMoreListener(this);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.join_status_header,
                null);
        listView.addHeaderView(headView);
        initData();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }


    private void initData() {
        new Thread(new Runnable() {
            // The page field is read here, on the worker thread, and again when the result is
            // posted, not captured once.
            @Override
            public void run() {
                final ArrayList<UserInfor> worksArray = getRecvUsers(userIds);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A page-0 result replaces the list contents, and a later page is appended
                        // to them.
                        if(page == 0) {
                            userInfors.clear();
                        }
                        userInfors.addAll(worksArray);
                        adapter.notifyDataSetChanged();

                        listView.completeRefresh();
                        listView.completeLoadMore();
                    }
                });
            }
        }).start();
    }

    /**
     * 重写下拉刷新的回调
     */
    public void onRefresh() {
        // Restores load-more after the last page switched it off, then loads from the start.
        page = 0;
        //重置加载更多的回调
        listView.setRefreshableAndLoadMoreable(false, true);
        initData();
    }

    /**
     * 重写加载更多的回调
     */
    public void onLoadMore() {
        page++;
        initData();
    }

    /**
     * Returns one page of limit users. For example, with 25 IDs page 0 covers 0..19. Page 1 has
     * end 40, which is clamped to 25, so it covers 20..24 and load-more is turned off. An empty or
     * null string returns an empty list.
     */
    public ArrayList<UserInfor> getRecvUsers(String recvUsers){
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
                listView.setRefreshableAndLoadMoreable(false, false);
            }
            if(start >= size){
                //由于是联系人数据，不满足limit的话后面是不在加载了
                end = size - 1;
                listView.setRefreshableAndLoadMoreable(false, false);
            }

            for (int i = start; i < end; i++){
                String userId = users[i];
                // Each ID must parse as an integer, or Integer.valueOf throws
                // NumberFormatException. IDs with no stored user are skipped.
                UserInfor userInfor = mdbSevice.getUserInfor(Integer.valueOf(userId));
                if(userInfor != null){
                    //取出不参加原因后临时存放在Areacode字段
                    if (isNotJoin){
                        // The reason is looked up by the user's account and this notice's ID.
                        String reason = mdbSevice.getNotJoinReason(userInfor.Account, telNoticeID);
                        MLog.i("tag", "reason:" + reason);
                        userInfor.Areacode = reason;
                    }
                    //Address字段存放部门全称
                    userInfor.Address = mdbSevice.getUserDeptStrAll(userInfor.UserID);
                    // Drops a user equal to one already taken on this page, but does not check
                    // earlier pages.
                    if(!infors.contains(userInfor)) {
                        infors.add(userInfor);
                    }
                }
            }
        }
        return infors;
    }
}
