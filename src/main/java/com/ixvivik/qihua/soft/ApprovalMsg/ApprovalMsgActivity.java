/*
 * Shows approval messages (news review, meeting leave and work applications), lets the user filter
 * them by category and by a pending or processed tab, opens each one, and lets the user act on it.
 * initData loads messages from dbSevice.getApprovalMsgAll using the current filter index and
 * State, drops revoked entries, and hands the result to ApprovalMsgAdapter. When the user picks an
 * action in a row's popup, the adapter calls handleFlow, which either calls an mQihuaJni approve
 * method directly or opens a comment screen and sends the call from onActivityResult. Replies
 * arrive later through HanderRecvMsg, which closes the loading dialog and reloads the list when
 * the result is 0.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageFilterAdapter;
import com.ixvivik.qihua.soft.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用消息的审批消息界面
 *
 */
public class ApprovalMsgActivity extends BaseActivity implements View.OnClickListener, ApprovalMsgAdapter.ApprovalMSGListener {

    private RelativeLayout title_btnBack;                // 返回按钮
    /* ------------------ filter start ------------------*/
    private RelativeLayout app_filter;                  // 切换消息类型下拉菜单控件
    private ListView filter_list;                       // 下来菜单的内容
    /**
     * Holds the dropdown labels: an optional "全部" first, then the categories. A position in this
     * list is the same as filterAdapter's selected index, which getCurrentFilter reads.
     */
    private ArrayList<String> filters = new ArrayList<String>();   // 下拉菜单内容的文字列表
    private AppMessageFilterAdapter filterAdapter;    // 下拉列表的适配器
    private ImageView iv_filter;                        // 切换消息类型的按钮
    /* ------------------ filter end ------------------*/
    private DragListView lv_msg;           // 显示审批消息列表的控件
    private ApprovalMsgAdapter adapter;//adapter
    private TextView tv_do_no,tv_do_ok;
    private DBServiceNews dbnews;
    /**
     * Item clicks index into this list, and the adapter is built with it. initData refills it in
     * place.
     */
    private List<ApproveMsg> approvalmsg = new ArrayList<ApproveMsg>();// 应用消息内容

    /**
     * Request code for the comment screen used by work-application actions. Meeting-leave refusal
     * uses the literal 7758 instead.
     */
    private static final int HANDLE_MSG_REQUEST_CODE = 678;           //回调标识
    /**
     * Request code for the news refusal screen. Its result only triggers a reload.
     */
    private static final int HANDLE_MEWS_REQUEST_CODE = 679;           //回调标识
    /**处理方式*/
    private int handleState = 0;
    /**
     * Current tab: 0 is pending and 1 is processed. It is passed to the database query together
     * with the filter index.
     */
    private int State = 0;
    /**
     * Holds the message being acted on, so onActivityResult can still read its ID or yqflowInfo
     * after the comment screen returns.
     */
    private ApproveMsg approveMsg = new ApproveMsg();
    private NewsVo newsVo = new NewsVo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_approval);
        dbnews = new DBServiceNews(this, Save.getDBName(getApplicationContext()),mQihuaJni);
        // initView must run before initData, because initData uses the adapter and
        // getCurrentFilter reads the filterAdapter that initView builds.
        initView();
        initData(0,0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the current filter and tab, so changes made in detail screens appear on
        // return. On first start this runs right after the load in onCreate.
        initData(getCurrentFilter(),State);
    }
    private void initView() {

        /* ------------------ header start ------------------*/

        title_btnBack = (RelativeLayout)findViewById(R.id.title_btnBack);
        iv_filter = (ImageView)findViewById(R.id.iv_filter);

        title_btnBack.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
        tv_do_no = (TextView) findViewById(R.id.tv_do_no);
        tv_do_ok = (TextView) findViewById(R.id.tv_do_ok);
        tv_do_no.setOnClickListener(this);
        tv_do_ok.setOnClickListener(this);
        tv_do_no.setTextColor(getResources().getColor(R.color.qihua_blue_style));
        tv_do_ok.setTextColor(getResources().getColor(R.color.black));
        /* ------------------ header end ------------------*/

        /* ------------------ main start ------------------*/

        lv_msg = (DragListView) findViewById(R.id.lv_msg);
        // The adapter starts with approvalmsg. initData later gives it the filtered list through
        // setList, which has the same contents and order as approvalmsg, so a clicked position
        // still matches.
        adapter = new ApprovalMsgAdapter(this, approvalmsg, this);
        lv_msg.setAdapter(adapter);
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes list headers from the position. For example, with one header, a tap at
                // position 1 becomes index 0.
                position -= lv_msg.getHeaderViewsCount();
                ApproveMsg msg = approvalmsg.get(position);
                // servtype 1 is news, 2 is meeting leave and 3 is a work application, matching the
                // branches in handleFlow. Any other value does nothing.
                if (msg.servtype == 1) {
                    intentNews(msg);
                } else if (msg.servtype == 2) {
                    intentConf(msg);
                } else if (msg.servtype == 3) {
                    intentflow(msg);
                }
            }
        });

        initFilter();

        /* ------------------ main end ------------------*/
    }

    private void intentNews(ApproveMsg msg) {
        // Looks up the news item by server id in the news database. If there is no local copy,
        // nothing opens.
        newsVo = dbnews.getNewsByServID(msg.ServID);
        if(newsVo == null)return;
        mQihuaJni.SetSeeInfo(4, newsVo.ID);
        Intent newsIntent = new Intent(this,WebViewActivity.class).putExtra("key_intowebviewpage", newsVo.URL).putExtra("key_webviewpagetitle", newsVo.Subject).putExtra("data", newsVo).putExtra("key_compytitle", "" +newsVo.Type);
        startActivity(newsIntent);
    }
    private void intentConf(ApproveMsg msg) {
        // Reads noticeid from the query parameters in ExtData. If it is missing, nothing opens.
        // The value is trimmed, and non-numeric text makes parseInt throw.
        Map urlParams = ConUtil.getUrlParams(msg.ExtData);
        String noticeIds = (String) urlParams.get("noticeid");
        if (noticeIds == null) {
            return;
        }

        int noticeServid = Integer.parseInt(noticeIds.trim());
        Notice notice = dbSevice.getNoticeByServId(noticeServid);

        if (notice == null) {
            showToast("通知不存在");
            return;
        }
        mQihuaJni.SetSeeInfo(8, notice.ID);
        Intent it = new Intent(this, WebViewActivity.class);
        // The web page loads the ExtData address itself. The notice is attached separately as
        // "data".
        it.putExtra("key_intowebviewpage", msg.ExtData);
        it.putExtra("key_webviewpagetitle", "请假记录");
        //添加附加数据
        it.putExtra("data", notice);
        //会议通知跳转
        it.putExtra("urlJump", "urlJump");
        it.putExtra("titleType", "APPROVE_TYPE_CONFLEAVE");
        startActivity(it);
        mQihuaJni.SetSeeInfo(7, notice.ID);
    }
    private void intentflow(ApproveMsg msg) {
        if(msg.yqflowInfo == null)return;
        // flowtype 1 opens the car detail screen and any other value opens the seal detail screen.
        // Both receive the flow ID and "approval" as the source.
        if (msg.yqflowInfo.flowtype == 1) {
            mQihuaJni.SetSeeInfo(10, msg.yqflowInfo.ID);
            Intent it = new Intent(this, ApplyCarDetailActivity.class);
            it.putExtra("flowId", msg.yqflowInfo.ID);
            it.putExtra("from", "approval");
            startActivity(it);
        } else {
            mQihuaJni.SetSeeInfo(10, msg.yqflowInfo.ID);
            Intent it = new Intent(this, ApplySealDetailActivity.class);
            it.putExtra("flowId", msg.yqflowInfo.ID);
            it.putExtra("from", "approval");
            startActivity(it);
        }
    }

    private void initFilter() {
        app_filter = (RelativeLayout) findViewById(R.id.app_filter);
        app_filter.setOnClickListener(this);
        filter_list = (ListView) findViewById(R.id.filter_list);

        // Each category is added only when the bridge returns 1, always in this order: 办事申请, 新闻审核,
        // 会议请假.
        if (mQihuaJni.SupportService(11) == 1) {
            filters.add("办事申请");
        }
        if (mQihuaJni.GetApproveAuth() == 1) {
            filters.add("新闻审核");
        }
        if (mQihuaJni.SupportService(13) == 1) {
            filters.add("会议请假");
        }

        // "全部" is added at the front only when there are two or more categories. With exactly one,
        // the menu shows just that one. With none, the menu is empty.
        if (filters.size() > 1) {
            filters.add(0, "全部");
        }
        // 将数据和适配器绑定起来
        filterAdapter = new AppMessageFilterAdapter(this, filters);
        filter_list.setAdapter(filterAdapter);

        /*
         * 点击下拉菜单中的某项时，相应的执行功能
         */
        filter_list.setOnItemClickListener(filterItemClickListener);
    }

    private void initData(int filter,int state) {
        // 从数据库读取所有消息
        List<ApproveMsg> appprovalMsgList = dbSevice.getApprovalMsgAll(filter,state);
        // Cleared and refilled in place rather than replaced, because the item click handler and
        // the adapter's first list both refer to this object.
        approvalmsg.clear();
       // Iterator.remove drops entries while looping without a ConcurrentModificationException. It
       // removes revoked flows (revoke 1), notices (Revoke "1") and news (Revoke 1). Only the
       // first non-null branch is checked for each message.
       for (Iterator<ApproveMsg> iterator = appprovalMsgList.iterator(); iterator.hasNext();) {
            ApproveMsg msg = iterator.next();
           if (msg.yqflowInfo != null && msg.yqflowInfo.revoke ==1) {  //已撤回的办事管理
               iterator.remove();
           }else if(msg.notice != null && msg.notice.Revoke.equals("1")){
               iterator.remove();
           }else if(msg.newsVo != null && msg.newsVo.Revoke ==1){     //已撤回的新闻
               iterator.remove();
           }
       }
        approvalmsg.addAll(appprovalMsgList);//设置数据，界面刷新
        // Points the adapter at the filtered list itself, then notifyDataSetChanged redraws the
        // rows.
        adapter.setList(appprovalMsgList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 下拉菜单的子项点击监听器
     */
    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection must be stored before getCurrentFilter runs, because that method reads
            // it.
            filterAdapter.setSelected(position);
            showOrHideFilter();
            initData(getCurrentFilter(),State);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                // The first Back press closes an open dropdown. The next one finishes the screen.
                if (app_filter.getVisibility() == View.VISIBLE)
                    app_filter.setVisibility(View.GONE);
                else
                    finish();
                break;
            case R.id.iv_filter:
                showOrHideFilter();
                break;
            case R.id.app_filter:
                showOrHideFilter();
                break;
            // Switching tabs recolors both labels, sets State and reloads while keeping the same
            // category filter.
            case R.id.tv_do_no:     //待审批
                tv_do_no.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                tv_do_ok.setTextColor(getResources().getColor(R.color.black));
                State = 0;
                initData(getCurrentFilter(),State);
                break;
            case R.id.tv_do_ok:    //已审批
                tv_do_no.setTextColor(getResources().getColor(R.color.black));
                tv_do_ok.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                State = 1;
                initData(getCurrentFilter(),State);
                break;
            default:
                break;
        }
    }

    /**
     * 切换消息类型下拉菜单控件 的显示与隐藏
     */
    private void showOrHideFilter() {
        if (app_filter.getVisibility() == View.VISIBLE) {
            app_filter.setVisibility(View.GONE);
        } else {
            app_filter.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Maps the selected label to the database filter index: 办事申请 gives 3, 新闻审核 gives 1, 会议请假 gives
     * 2, and anything else gives 0. For example, with ["全部","办事申请","新闻审核"] and selection 2, the
     * result is 1. The selected position must lie inside filters.
     */
    private int getCurrentFilter() {
        String tag = filters.get(filterAdapter.getSelected());
        int index = 0;
        if (tag.equals("办事申请")){
            index = 3;
        }else if(tag.equals("新闻审核")){
            index = 1;
        }else if(tag.equals("会议请假")){
            index = 2;
        }else{
            index = 0;
        }
        return index;
    }
    /**
     * 执行处理
     * @param state
     * @param approveMsg
     */
    @Override
    public void handleFlow(int state, ApproveMsg approveMsg) {
        // state is the popup position plus one, as sent by the adapter. Any servtype other than 1,
        // 2 or 3 is ignored.
        if(approveMsg.servtype == 1){      //新闻
            mQihuaJni.SetSeeInfo(4, approveMsg.LocalID);
            checkNews(state,approveMsg);
        }else if(approveMsg.servtype == 2){        //会议请假
            checkConf(state,approveMsg);
        }else if(approveMsg.servtype == 3){     //办事申请
            mQihuaJni.SetSeeInfo(10, approveMsg.LocalID);
            checkApprovalCarOrSeal(state, approveMsg);
        }
    }

    private void checkConf(int state, ApproveMsg msg){
        // Stored so the 7758 result in onActivityResult can send this message's ID.
        this.approveMsg = msg;
        Map urlParams = ConUtil.getUrlParams(msg.ExtData);
        String noticeIds = (String) urlParams.get("noticeid");
        // A missing or empty noticeid shows a toast and takes no action.
        if (TextUtils.isEmpty(noticeIds)) {
            showToast("过去的老数据，不在支持操作");
            return;
        }

        int noticeServid = Integer.parseInt(noticeIds);
        Notice notice = dbSevice.getNoticeByServId(noticeServid);
        if (notice == null) {
            Toast.makeText(this, "会议通知不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        mQihuaJni.SetSeeInfo(8, notice.ID);
        // State 1 approves at once with second argument 0 and an empty reason. State 2 opens the
        // comment screen, and on return onActivityResult sends the call with second argument 1 and
        // the entered reason.
        if (state == 1) {
            showLoadingDialog("请稍后...");
            mQihuaJni.ApproveConfLeave(msg.ID, 0, "");
        }else if(state == 2){
            Intent it = new Intent(this, InputCommentsActivity.class);
            it.putExtra("state", state);
            it.putExtra("title", "审批意见-不同意");
            it.putExtra("notice", notice);
            startActivityForResult(it, 7758);
        }
    }
    private void checkNews(int state, ApproveMsg msg){
        newsVo = dbnews.getNewsByServID(msg.ServID);
        if(newsVo == null)return;
        this.handleState = state;
        if(state == 1){
            // The network check runs only for the immediate approve path.
            if(!ConUtil.isConn(this)){//判断是否联网
                showToast("网络连接失败");
                return;
            }
            showLoadingDialog("请稍后...");
            mQihuaJni.ApproveMsgNews(newsVo.ID, 0, "");
        }else if(state == 2){
            Intent intent = new Intent(this, ReasonforRefusalActivity.class);
            intent.putExtra("news", newsVo);
            // The refusal screen handles its own submission. This screen only reloads when the
            // result is RESULT_OK.
            startActivityForResult(intent, HANDLE_MEWS_REQUEST_CODE);
        }
    }
    private void checkApprovalCarOrSeal(int state, ApproveMsg msg) {
        // Reloads the flow info by server id into the approveMsg field. onActivityResult later
        // reads that field for the ID it passes to ApproveFlow.
        approveMsg.yqflowInfo = dbSevice.getFlowInfoBySerID(msg.yqflowInfo.servID);
        if (approveMsg.yqflowInfo.revoke == 1) {
            showToast("申请已撤回");
            return;
        }
        this.handleState = state;
        Intent it = new Intent(this, InputCommentsActivity.class);

        String title = "";
        String notice = "";
        // Gives the comment screen a title and a note for states 1 to 3. Any other state leaves
        // both empty.
        switch (state) {
            case 1:
                title = "同意";
                notice = "您确认后将跳转到下一级审批";
                break;
            case 2:
                title = "不同意";
                notice = "申请将退回给申请人";
                break;
            case 3:
                title = "驳回";
                notice = "申请将返回给申请人";
                break;
        }
        it.putExtra("state", state);
        it.putExtra("title", title);
        it.putExtra("notice", notice);
        startActivityForResult(it, HANDLE_MSG_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as leaving without confirming, sends nothing. A missing state
        // defaults to 0, and a null or empty reason becomes "".
        if(requestCode == HANDLE_MSG_REQUEST_CODE&&data!=null){
            showLoadingDialog();
            int state = data.getIntExtra("state", 0);
            String reason = data.getStringExtra("reason");
            if (TextUtils.isEmpty(reason)) {
                reason = "";
            }
            mQihuaJni.ApproveFlow(approveMsg.yqflowInfo.ID, state, reason);//通知jni
        }
        // Meeting-leave refusal: sends approveMsg's ID with second argument 1 and the entered
        // reason.
        if(requestCode == 7758&&data!=null){
            showLoadingDialog("请稍后...");
            String reason = data.getStringExtra("reason");
            if (TextUtils.isEmpty(reason)) {reason = "";}
            mQihuaJni.ApproveConfLeave(approveMsg.ID, 1, reason);
        }
        if (requestCode == HANDLE_MEWS_REQUEST_CODE && resultCode == RESULT_OK) {
            initData(getCurrentFilter(),State);
        }
    }

    @Override
    public void HanderRecvMsg(int asynPara, int result, int ldata, String strData, String strData1, String strData2) {
        super.HanderRecvMsg(asynPara, result, ldata, strData, strData1, strData2);
        // asynPara tells which async call answered, and result 0 means success. 200042, 200703 and
        // 200023 close the loading dialog and reload only on success. 200023 also shows a separate
        // message when the result is 17. 200031 reloads without touching the dialog.
        switch (asynPara) {
            case 200042:
                MLog.i("aaa","status == " + result);
                dismissDialog();
                if(result == 0){
                    initData(getCurrentFilter(),State);
                }else{
                    showToast("审批失败");
                }
                break;
            case 200031:
                initData(getCurrentFilter(),State);
                break;
            case 200703:
                dismissDialog();
                if(result == 0)
                    initData(getCurrentFilter(),State);
                else Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                break;
            case 200023:
                dismissDialog();
                if(result == 0) {
                    showToast("操作成功");
                    initData(getCurrentFilter(),State);
                }
                else if (result == 17)
                    showToast("操作失败，新闻已被审批");
                else
                    showToast("操作失败");
                break;
        }
    }

}
