package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.AssociateNoticeAdapter;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.List;

public class AssociateNoticeActivity extends BaseActivity implements View.OnClickListener {

    private int associateId;
    private AssociateNoticeAdapter associateNoticeAdapter;

    protected RelativeLayout titleleft;
    protected RelativeLayout titleright;
    protected TextView titleTv;
    protected TextView sendTv;
    private DragListView meeting_notice_listView;

    private ClearEditText search_edt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associate_notice);
        associateId = getIntent().getIntExtra("associateId", 0);
        initView();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edt.getWindowToken(),0);
        initData(0);
    }

    private void initView() {
        configTitle();
        search_edt = (ClearEditText) findViewById(R.id.search_edt);
        meeting_notice_listView = (DragListView) findViewById(R.id.meeting_notice_listView);
        associateNoticeAdapter = new AssociateNoticeAdapter(this, dbSevice,associateId);
        meeting_notice_listView.setAdapter(associateNoticeAdapter);

        meeting_notice_listView.setRefreshableAndLoadMoreable(false, true);
        meeting_notice_listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(search_edt.getText().toString().trim())){
                            searchData(search_edt.getText().toString().trim(),associateNoticeAdapter.getCount());
                        }else{
                            initData(associateNoticeAdapter.getCount());
                        }

                        meeting_notice_listView.completeLoadMore();
                    }
                });
            }
        });

        search_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 根据输入的内容模糊查询会议，并更新列表
                if(!TextUtils.isEmpty(search_edt.getText().toString().trim())){
                    searchData(search_edt.getText().toString().trim(), 0);
                }else{
                    initData(0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm!=null){
                        imm.hideSoftInputFromWindow(search_edt.getWindowToken(),0);
                    }
                }
            }
        });
    }

    private void initData(int offset) {
        List<Notice> noticeList = dbSevice.getRelativeMeetingNotice(null, offset);
        associateNoticeAdapter.setList(offset, noticeList);
    }

    private void searchData(String queryString,int offset){
        List<Notice> searchNotice = dbSevice.getRelativeMeetingNotice(queryString, offset);
        associateNoticeAdapter.setList(offset,searchNotice);
    }

    private void configTitle() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        titleright.setVisibility(View.VISIBLE);

        sendTv = (TextView) findViewById(R.id.tvRight);
        sendTv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_layout_title);
        sendTv.setVisibility(View.VISIBLE);
        titleTv.setText("选择会议");
        sendTv.setText("确定");
        sendTv.setTextSize(16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.tvRight:
                int noticeId = associateNoticeAdapter.getAssociateNoticeId();
                Intent intent = new Intent();
                intent.putExtra("associateId",noticeId);
                setResult(RESULT_CANCELED,intent);
                finish();
                break;
        }
    }
}
