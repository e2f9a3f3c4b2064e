/*
 * Shows one schedule that arrives as the serializable intent extra "schedule". It fills in the
 * subject, creation time, sender, start and stop times, content, recipients, and readable repeat
 * and remind text. onCreate reads the schedule, then binds the title and body views, then fills
 * them in; restoreView needs both the schedule and the grid adapter to exist first. The more icon
 * is shown only to the sender, and its popup either opens the edit screen with the same object or
 * asks the native layer to revoke the schedule. The revoke reply arrives later in HanderRecvMsg,
 * which deletes the local row and closes the screen.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleDetailAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout title_btnBack;
    private ImageView iv_more;
    private TextView txtName;
    private TextView txtTime;
    private TextView fromName;
    private TextView repetition;
    private TextView remind;
    private TextView share_person;
    private MyGridView gridView;
    private TextView startTime,stopTime,tv_content;
    /**
     * Built on the first tap of the more icon and reused for every later tap.
     */
    private PopupWindow mPopupwinow = null;
    /**
     * The list handed to the grid adapter; setSharePerson refills this same list instead of
     * replacing it.
     */
    private List<UserInfor> userInfors = new ArrayList<UserInfor>();
    private ScheduleDetailAdapter adapter;
    private Schedule schedule;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_schedule_detail);
        checkNotice(false);
        // Must run before initView, which reads schedule.SendUserID; getSerializableExtra returns
        // null when the extra is absent, so initView would then throw.
        init();
        initTitle();
        initView();
        restoreView();
    }
    
    
    private void init(){
        // Same extra key that the list screens and editSchedule use when they start this activity.
        schedule = (Schedule) getIntent().getSerializableExtra("schedule");
    }
    
    private void initTitle() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        title_btnBack.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    private void initView(){
        txtName = (TextView) findViewById(R.id.txtName);
        txtTime = (TextView) findViewById(R.id.txtTime);
        fromName = (TextView) findViewById(R.id.fromName);
        startTime = (TextView) findViewById(R.id.startTime);
        stopTime = (TextView) findViewById(R.id.stopTime);
        repetition = (TextView) findViewById(R.id.repetition);
        remind = (TextView) findViewById(R.id.remind);
        share_person = (TextView) findViewById(R.id.share_person);
        share_person.setOnClickListener(this);
        tv_content = (TextView) findViewById(R.id.tv_content);
        
        gridView = (MyGridView) findViewById(R.id.gridView_schedule);
        adapter = new ScheduleDetailAdapter(this,userInfors);
        gridView.setAdapter(adapter);
        
        // only the sender may edit or revoke the schedule
        if(schedule.SendUserID != mQihuaJni.GetUserID()){
            iv_more.setVisibility(View.GONE);
        }
    }
    
    private void restoreView(){
        txtName.setText(schedule.Subject);
        txtTime.setText(StringUtils.getNewsData(schedule.CreateTime));
        fromName.setText(schedule.SendName);
        try {
            if(!TextUtils.isEmpty(schedule.StartTime)){
                // Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss loses
                // its seconds; a shorter string throws StringIndexOutOfBoundsException, which the
                // catch swallows, leaving the later fields in this block unset.
                startTime.setText(schedule.StartTime.substring(0, 16));
            }
            if(!TextUtils.isEmpty(schedule.StopTime)){
                stopTime.setText(schedule.StopTime.substring(0, 16));
            }
            tv_content.setText(schedule.Content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run outside the try, so failures here are not caught.
        setSharePerson();
        setRepeatView();
        setRemindView();
    }
    
    private void setSharePerson(){
        // RecvUser is a comma-separated list of user IDs, and every piece must parse as an integer
        // or Integer.valueOf throws. The count uses every ID, so "12,15,20" shows "3人" even if
        // some users are missing from the local database.
        String[] recvArray = schedule.RecvUser.split(",");
        share_person.setText(recvArray.length + "人");
        List<UserInfor> usersList = new ArrayList<UserInfor>();
        for(String user : recvArray){
            UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(user));
            if(userInfor != null){
                usersList.add(userInfor);
            }
            
            // show at most four users in the grid
            if(usersList.size() == 4){
                break;
            }
        }
        
        // Fills the list the adapter was built with, then notifies it to redraw the grid.
        userInfors.clear();
        userInfors.addAll(usersList);
        adapter.notifyDataSetChanged();
    }
    
    private void setRepeatView(){
        // Types 1 and 2 add the end-condition text after a full-width comma, type 3 does not; any
        // other value leaves the view's existing text.
        switch (schedule.RepeatType) {
        case 0:
            repetition.setText("不重复");
            break;
        case 1:
            repetition.setText(getWeekRepeatInfo(schedule.RepeatText)+"，"+getEndText());
            break;
        case 2:
            repetition.setText(ScheduleConfig.getMonthRepeatInfo(schedule.RepeatText,schedule.RepeatLast)+"，"+getEndText());
            break;
        case 3:
            repetition.setText(ScheduleConfig.getCalendarRepeatInfo(schedule.RepeatText));
            break;
        }
    }
    
    /**
     * An EndType other than 0 to 2 yields an empty string. Example: EndType 1 with EndText "5"
     * gives "重复5次".
     */
    private String getEndText(){
        String text = "";
        switch (schedule.EndType) {
        case 0:
            text = "从不重复";
            break;
        case 1:
            text = "重复"+schedule.EndText+"次";
            break;
        case 2:
            text = schedule.EndText+"结束";
            break;
        }
        return text;
    }
    
    private String getWeekRepeatInfo(String day){
        // The week names come from resources and are handed to the shared helper.
        String[] weeks = getResources().getStringArray(R.array.repeat_weeks);
        return ScheduleConfig.getWeekRepeatInfo(day,weeks);
    }
    
    private void setRemindView(){
        String text = "";
        // Type 3 shows RemindText as stored, followed by "提醒"; an unknown type sets an empty
        // label.
        switch (schedule.RemindType) {
        case 0:
            text = "不提醒";
            break;
        case 1:
            text = "事件发生时提醒";
            break;
        case 2:
            text = "提前"+ScheduleConfig.getRemindBeforeTime(schedule.RemindText)+"提醒";
            break;
        case 3:
            text = schedule.RemindText +"提醒";
            break;
        }
        remind.setText(text);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btnBack:
            finish();
            break;
        case R.id.iv_more:
            checkPOP();
            break;
        case R.id.share_person:
            showSharePerson();
            break;
        }
    }
    
    private void showSharePerson(){
        Intent intent = new Intent(this,ScheduleShareUserListActivity.class);
        // Passes the raw comma-separated ID string, not the at-most-four resolved users.
        intent.putExtra("userIds", schedule.RecvUser);
        startActivity(intent);
    }
    
    private void checkPOP() {
        if (mPopupwinow == null) {
            View localView = View.inflate(this, R.layout.titlebar_menu_schedule,
                    null);
            TextView btn1 = (TextView) localView.findViewById(R.id.menu_1);
            TextView btn2 = (TextView) localView.findViewById(R.id.menu_2);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popup before leaving for the edit screen.
                    mPopupwinow.dismiss();
                    editSchedule();
                }
            });
            
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog stays up until the success reply in HanderRecvMsg
                    // dismisses it.
                    showLoadingDialog();
                    mQihuaJni.RevokeSchedule(schedule.ID);
                    mPopupwinow.dismiss();
                }
            });
            
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height; true makes the
            // popup focusable.
            mPopupwinow = new PopupWindow(localView, -2, -2, true);
            mPopupwinow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_nothing));
        }
        // Drops below the more icon, shifted 40dp to the left and 5 pixels down.
        mPopupwinow.showAsDropDown(this.iv_more,
                -Utility.dip2px(this, 40.0F), 5);
    }
    
    private void editSchedule(){
        Intent intent = new Intent(this,ScheduleAddActivity.class);
        intent.putExtra("schedule", schedule);
        startActivity(intent);
    }
    
    @Override
    public void HanderRecvMsg(int mainType, int childType, int messageId,
            String messageContent, String extra1, String extra2) {
        super.HanderRecvMsg(mainType, childType, messageId, messageContent, extra1, extra2);
        // schedule revoked successfully
        if(mainType == 200802 && childType == 0){
            // The 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(this, "已删除", 0).show();
            // Deletes by local ID; ScheduleListActivity reloads from the database in onResume, so
            // the row is gone when the user returns there.
            ScheduleDbManager.getInstance().deleteScheduleById(schedule.ID);
            dismissDialog();
            // Result code 0 is the value ScheduleRecordActivity.onActivityResult checks, together
            // with request code 100, before it refreshes its current page.
            setResult(0);
            finish();
        }
    }
}
