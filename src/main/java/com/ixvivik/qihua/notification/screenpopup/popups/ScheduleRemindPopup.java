/*
 * Supplies the screen popup with unread schedule reminders and opens their detail screen one at a
 * time. getDataList reloads a list from the schedule database, getCount and getFirstData read that
 * same list, and switchToDetail takes its head, reports it seen to the native layer and then drops
 * it. One lazily created instance holds the list, so every caller shares one queue, and
 * getDataList must run before the other reads see current data.
 */
package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindPopup implements ScreenPopupInterface<ScheduleRemind> {

    private static ScheduleRemindPopup instance;

    public static ScheduleRemindPopup getInstance(){
        if (instance==null)
            instance = new ScheduleRemindPopup();
        return instance;
    }


    protected List<ScheduleRemind> data = new ArrayList<>();
    protected QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();


    protected ScheduleRemindPopup() {
    }

    @Override
    public void release() {
    }

    @Override
    public List<ScheduleRemind> getDataList() {
        // Clearing first makes each call a full reload, so the list matches the database result,
        // and a null result leaves it empty.
        data.clear();
        List<ScheduleRemind> list = ScheduleDbManager.getInstance().getUnReadScheduleReminds();
        if (list!=null){
            data.addAll(list);
        }
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ScheduleRemind getFirstData() {
        if (data!=null && data.size()>0)
            return data.get(0);
        return null;
    }

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        // With nothing queued, the activity only rebuilds its view and no detail screen opens.
        if (data==null ||data.size()==0){
            activity.configView();
            return ;
        }
        // The head of the queue is the reminder shown; its schedule ID (code 11) and its own ID
        // (code 12) are both reported as seen before the detail screen opens.
        ScheduleRemind remind = data.get(0);
        mQihuaJni.SetSeeInfo(11, remind.SchID);
        mQihuaJni.SetSeeInfo(12, remind.ID);
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleByServId(remind.SchID);
        Intent intent = new Intent(activity, ScheduleDetailActivity.class)
                .putExtra("schedule", schedule);
        activity.startActivityForResult(intent, 100);
        // Removing the head after the activity starts advances the queue, so the next getFirstData
        // returns the following reminder.
        data.remove(0);
    }

    public void close() {
        // Uses the same code 12 as the per-reminder call in switchToDetail, but for all entries at
        // once, then empties the queue; release leaves the list untouched.
        mQihuaJni.SetSeeInfoAll(12);
        data.clear();
    }
}
