package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

public class MeetingManagerActivity extends BaseActivity implements View.OnClickListener {

    private TextView titlecontext;
    private ImageView xjtz;
    private RelativeLayout titleleft,titleright;
    private RelativeLayout rMeetingNotice, rMeetingMinutes;
    private TextView tv_xjtz;
    private TextView tzNoRead,jyNoRead;
    private LinearLayout notice_not_read;
    private LinearLayout summary_not_read;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_manager);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData(){
        int unreadNoticeCount = dbSevice.getMeetingMsgNotReadCount(2);
        int unreadSummaryCount = dbSevice.getMeetingSummaryNotReadCount();
        tzNoRead.setText(getUnreadSpannable(unreadNoticeCount));
        jyNoRead.setText(getUnreadSpannable(unreadSummaryCount));

        if(unreadNoticeCount > 0){
            notice_not_read.setVisibility(View.VISIBLE);
        }else{
            notice_not_read.setVisibility(View.GONE);
        }

        if(unreadSummaryCount > 0){
            summary_not_read.setVisibility(View.VISIBLE);
        }else{
            summary_not_read.setVisibility(View.GONE);
        }
    }

    public SpannableString getUnreadSpannable(int unreadCount){
        String source = "未读（"+unreadCount+"）";
        SpannableString spannableString = new SpannableString(source);

        return spannableString;
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);

        rMeetingNotice = (RelativeLayout) findViewById(R.id.rMeetingNotice);
        rMeetingMinutes = (RelativeLayout) findViewById(R.id.rMeetingMinutes);

        titlecontext = (TextView)findViewById(R.id.title_layout_title);
        tv_xjtz = (TextView) findViewById(R.id.tv_xjtz);
        titlecontext.setText("会议");

        xjtz = (ImageView) findViewById(R.id.xjtz);

        tzNoRead = (TextView) findViewById(R.id.tzNoRead);
        jyNoRead = (TextView) findViewById(R.id.jyNoRead);

        titleleft.setOnClickListener(this);
        xjtz.setOnClickListener(this);

        rMeetingNotice.setOnClickListener(this);
        rMeetingMinutes.setOnClickListener(this);

        notice_not_read = (LinearLayout) findViewById(R.id.notice_not_read);
        summary_not_read = (LinearLayout) findViewById(R.id.summary_not_read);

        int createAbility = mQihuaJni.AuthServiceCreate(13);

        if(createAbility == 0){
            xjtz.setVisibility(View.GONE);
            tv_xjtz.setVisibility(View.GONE);
        }else{
            xjtz.setVisibility(View.VISIBLE);
            tv_xjtz.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.xjtz:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(MeetingManagerActivity.this, AddMeetingNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.rMeetingNotice:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                Intent intent1 = new Intent(MeetingManagerActivity.this, MeetingNoticeActivity.class);
                startActivity(intent1);
                break;
            case R.id.rMeetingMinutes:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                Intent it = new Intent(MeetingManagerActivity.this, MeetingMinutesActivity.class);
                startActivity(it);
                break;
        }
    }
}
