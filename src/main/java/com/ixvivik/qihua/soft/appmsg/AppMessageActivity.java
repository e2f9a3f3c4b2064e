/*
 * Shows the user's app messages from dbSevice and lets the user narrow them by service type
 * through a drop-down filter panel. The activity and AppMessageAdapter share the appMsgs list, and
 * initData refills that list in place before notifying the adapter. Tapping a message opens a
 * screen chosen by its servtype, then reports it as seen through mQihuaJni and marks it locally. A
 * long press asks for confirmation, then deletes the message from the database and from the list.
 * Message type 200031 reloads the list with the current filter.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.IssuedActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class AppMessageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener {
    private DragListView msg_list;
    private RelativeLayout title_btnBack;
    private AppMessageAdapter adapter;
    /**
     * Holds the labels shown in the filter panel. The filter adapter keeps this same list, so its
     * row positions index straight into it.
     */
    private ArrayList<String> filters = new ArrayList<>();
    private AppMessageFilterAdapter filterAdapter;
    private RelativeLayout app_filter;
    private ListView filter_list;
    private ImageView empty_view; //空列表显示View
    private ImageView iv_filter; //过滤按钮

    /**
     * This is the same list object the adapter reads. initData clears and refills it rather than
     * replacing it, so the adapter's reference stays valid.
     */
    private ArrayList<AppMessage> appMsgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);
        initView();
        // initData must run after initView, because it calls notifyDataSetChanged on the adapter
        // that initView creates. 0 is the code getCurrentFilter returns for the all-apps choice.
        initData(0);
    }

    private void initView() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        title_btnBack.setOnClickListener(this);
        iv_filter.setOnClickListener(this);

        empty_view = (ImageView) findViewById(R.id.empty_view);
        msg_list = (DragListView) findViewById(R.id.lv_app_msg);
        msg_list.setEmptyView(empty_view);
        adapter = new AppMessageAdapter(AppMessageActivity.this, appMsgs);
        msg_list.setAdapter(adapter);
        msg_list.setOnItemClickListener(msgItemClickListener);
        msg_list.setOnItemLongClickListener(this);

        initFilter();
    }

    private void initFilter() {
        app_filter = (RelativeLayout) findViewById(R.id.app_filter);
        app_filter.setOnClickListener(this);

        filter_list = (ListView) findViewById(R.id.filter_list);
        //支持会议、新闻
        if (mQihuaJni.SupportService(2) == 1) { //新闻
            filters.add("新闻资讯");
        }
        if (mQihuaJni.SupportService(13) == 1) { //会议
            filters.add("会议");
        }
        // The all-apps entry is added at index 0 only when both services are supported. For
        // example, with both supported the list becomes [全部应用, 新闻资讯, 会议]. With one service, that
        // single label sits at index 0, which the filter adapter selects by default.
        if(filters.size() > 1) {
            filters.add(0, "全部应用");
        }

        filterAdapter = new AppMessageFilterAdapter(AppMessageActivity.this,filters);
        filter_list.setAdapter(filterAdapter);
        filter_list.setOnItemClickListener(filterItemClickListener);
    }

    /**
     * servType is the filter code 0, 1 or 2 from getCurrentFilter, not a message servtype 1–6. The
     * query result replaces the current contents of appMsgs.
     */
    private void initData(int servType){
        ArrayList<AppMessage> list = dbSevice.getAppMessageList(servType);
        appMsgs.clear();
        appMsgs.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_filter:
            case R.id.app_filter:
                showOrHideFilter();
                break;
            case R.id.title_btnBack:
                // When the filter panel is open, back only closes it, and a second back finishes
                // the activity.
                if(app_filter.getVisibility() == View.VISIBLE){
                    app_filter.setVisibility(View.GONE);
                }else {
                    finish();
                }
                break;
        }
    }

    private void showOrHideFilter(){
        if(app_filter.getVisibility() == View.VISIBLE){
            app_filter.setVisibility(View.GONE);
        }else {
            app_filter.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener msgItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores rapid repeat taps, so the same screen is not opened twice.
            if (FastClickUtil.isFastClick()) {
                return;
            }

            // The list's position counts DragListView header rows, so the header count is
            // subtracted to index appMsgs.
            int _position = position - msg_list.getHeaderViewsCount();
            AppMessage appMessage = appMsgs.get(_position);
            switch (appMessage.servtype){
                case 1://新闻审批
                    // Without approve authority no screen opens, but the message is still marked
                    // seen below.
                    if (mQihuaJni.GetApproveAuth() == 1) {//有审核权限
                        Intent intent = new Intent(AppMessageActivity.this, AuditActivity.class);
                        AppMessageActivity.this.startActivity(intent);
                    }
                    break;
                case 2://新闻通过
                case 3://新闻驳回
                    Intent intent = new Intent(AppMessageActivity.this,IssuedActivity.class);
                    startActivity(intent);
                    break;
                case 4://会议审批
                    Intent i4 = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    i4.putExtra("key_intowebviewpage", appMessage.ExtData);
                    i4.putExtra("key_webviewpagetitle","请假申请详情页");
                    i4.putExtra("data",(Serializable)appMsgs.get(_position));
                    i4.putExtra("titleType","CNLEAVE");
                    startActivity(i4);
                    break;
                case 5://会议通过
                case 6://会议驳回
                    Intent i6 = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    i6.putExtra("key_intowebviewpage", appMessage.ExtData);
                    i6.putExtra("key_webviewpagetitle","请假申请详情页");
                    i6.putExtra("data",(Serializable)appMsgs.get(_position));
                    i6.putExtra("titleType","CNLEAVE");
                    startActivity(i6);
                    break;
            }

            //发送确认已阅指令
            mQihuaJni.SetSeeInfo(7, appMessage.ID);
            // This runs after every servtype case, including unmatched ones and case 1 without
            // authority. SeeFlag 1 makes the adapter hide the red marker, and for servtype 1 it
            // switches the content to the "no pending" text.
            appMessage.SeeFlag = 1;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 通知:仅为通知。不用做处理。不过，在查看页面需要判断通知是否已被撤销
     */
    public void switchToNoticeWebView(Notice notice){
        // With a null notice the user gets a toast and nothing else happens.
        if (notice == null) {
            Toast.makeText(this, "通知不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // A notice is revoked only when Revoke is exactly "1". A revoked notice shows an alert and
        // is neither reported as seen nor opened.
        if(notice.Revoke != null && notice.Revoke.equals("1")){
            UIAlertView alert = new UIAlertView();
            alert.show("提示", "该通知已被撤回，无法阅读", "", "确定",
                    null, AppMessageActivity.this);
        }else {
        /*
		 * 发送确认已阅指令
		 */
            mQihuaJni.SetSeeInfo(1, notice.ID);
            // The notice is reported as seen with type 1 before its page opens. Its Type is passed
            // as a string title extra.
            Intent i = new Intent(AppMessageActivity.this, WebViewActivity.class);
            i.putExtra("key_intowebviewpage",notice.URL)
                    .putExtra("key_webviewpagetitle", notice.Subject)
                    .putExtra("key_compytitle",notice.Type+"")
                    .putExtra("data",notice)
                    .putExtra("titleType","tongzhi");
            startActivity(i);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The same header offset as the item click applies here.
        int _position = position - msg_list.getHeaderViewsCount();
        // The variable is final so the dialog callback can capture it. Removal is done by object,
        // so the item is found even if the list has shifted by then.
        final AppMessage appMessage = appMsgs.get(_position);
        UIAlertView alert = new UIAlertView();
        alert.show("提示", "确定要删除吗?", "取消", "确定",
                new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOK) {
                        if (isOK) {
                            // Nothing is deleted unless the user confirms. The database row goes
                            // first, then the in-memory entry, and the adapter is notified last so
                            // the row disappears.
                            dbSevice.deleteAppMessage(appMessage.ID);
                            appMsgs.remove(appMessage);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, AppMessageActivity.this);
        // Returning true consumes the long press, so the item click listener does not also fire.
        return true;
    }

    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is stored before getCurrentFilter reads it. The panel is then closed
            // and the list reloaded for the chosen service.
            filterAdapter.setSelected(position);
            showOrHideFilter();
            initData(getCurrentFilter());
        }
    };

    /**
     * 获得当前选择的过滤器
     */
    private int getCurrentFilter(){
        // Maps the selected label to a query code: 新闻资讯 gives 1, 会议 gives 2, and anything else,
        // including 全部应用, gives 0. For example, with [全部应用, 新闻资讯, 会议] and index 2 selected, the
        // label is 会议 and the result is 2.
        String filter = filters.get(filterAdapter.getSelected());
        if(filter.equals("新闻资讯")){
            return 1;
        }else if(filter.equals("会议")){
            return 2;
        }
        return 0;
    }

    @Override
    public void HanderRecvMsg(int msgType, int arg1, int arg2, String obj1, String obj2, String obj3) {
        super.HanderRecvMsg(msgType, arg1, arg2, obj1, obj2, obj3);
        switch (msgType) {
            // Reloads with whatever filter is currently selected, so the user's filter choice is
            // kept when new messages arrive.
            case 200031: //新闻消息
                initData(getCurrentFilter());
                break;
        }
    }
}
