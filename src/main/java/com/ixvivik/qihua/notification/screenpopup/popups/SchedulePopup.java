/*
 * Keeps the unread schedules shared with this user, as one process-wide instance, for the screen
 * popup. getDataList rebuilds the queue from ScheduleDbManager, and getCount and getFirstData only
 * read that snapshot, so they show the database as of the last getDataList call. switchToDetail
 * takes the head off the queue, marks it seen and opens its detail page. close marks all of them
 * read with the same kind, 11, and empties the queue.
 */
package com.ixvivik.qihua.notification.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupInterface;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of unread schedules shared with this user, for the screen popup.
 */
public class SchedulePopup implements ScreenPopupInterface<Schedule> {

    private static SchedulePopup instance;

    public static SchedulePopup getInstance() {
        if (instance == null)
            instance = new SchedulePopup();
        return instance;
    }

    protected List<Schedule> data = new ArrayList<>();
    protected QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();

    protected SchedulePopup() {
    }

    @Override
    public void release() {
    }

    @Override
    public List<Schedule> getDataList() {
        // Clearing first makes a second call replace the queue rather than add to it. A null
        // result from the database leaves the queue empty.
        data.clear();
        List<Schedule> list = ScheduleDbManager.getInstance().getUnReadSharedScheduleList();
        if (list != null) {
            data.addAll(list);
        }
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Schedule getFirstData() {
        if (data.size() > 0)
            return data.get(0);
        return null;
    }

    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        if (data.size() == 0) {
            activity.configView();
            return;
        }
        // Removing the head before opening it lets getFirstData give the next schedule when the
        // popup is configured again. An empty queue only calls configView on the activity.
        Schedule schedule = data.remove(0);
        mQihuaJni.SetSeeInfo(11, schedule.ID);
        Intent intent = new Intent(activity, ScheduleDetailActivity.class).putExtra("schedule", schedule);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Marks every shared schedule read and empties the queue.
     */
    public void close() {
        mQihuaJni.SetSeeInfoAll(11);
        data.clear();
    }
}
