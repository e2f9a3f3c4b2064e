/*
 * Robolectric tests that log in, feed schedules through OfficeServer, then build the schedule
 * screens and read their lists with the row helpers of OfficeTestCase. Own schedules come from
 * createOwnSchedule, and colleagues' schedules come from pushSchedule, whose returned id is kept
 * so the test can revoke that schedule later. The record screen holds two fragments, created
 * schedules at index 0 and shared ones at index 1, so each test waits for both before it reads a
 * list. After a revoke, tapping the schedule's row is expected to toast "日程不可查看" instead of
 * opening it.
 */
package com.ixvivik.qihua.office;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.nativestub.OfficeServer;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRecordActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRemindListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** My schedules (created and shared with me); the shared schedules and schedule reminders lists. */
public class ScheduleListsTest extends OfficeTestCase {

    /**
     * One hour on a fixed day, used as the span of every schedule these tests make.
     */
    private static final String START = "2030-05-06 09:00:00";
    private static final String STOP = "2030-05-06 10:00:00";

    /**
     * Indexes the fragment manager's list, so it throws if fewer fragments are attached and fails
     * on a null view if the fragment's view is not yet created; callers wait for both fragments
     * first.
     */
    private static ListView fragmentList(ScheduleRecordActivity record, int index, int listId) {
        Fragment fragment = record.getSupportFragmentManager().getFragments().get(index);
        return (ListView) fragment.getView().findViewById(listId);
    }

    @Test
    public void myCreatedScheduleIsRevokedAndASharedOneWithdrawnCannotBeOpened() {
        loginAs("13800000001", "123456");
        createOwnSchedule("周报", START, STOP);
        int shared = OfficeServer.get().pushSchedule(2, "部门聚餐", START, STOP, "1,2");
        settle();
        final ScheduleRecordActivity record = Robolectric.buildActivity(ScheduleRecordActivity.class).setup().get();
        // Both fragments must be attached before fragmentList can index 0 and 1.
        idleUntil(() -> record.getSupportFragmentManager().getFragments().size() == 2);
        final ListView created = fragmentList(record, 0, R.id.lv_announcement_left);
        assertEquals(1, rows(created));
        assertEquals("周报", rowText(created, 0, R.id.title_name));

        // A long press asks for confirmation, and confirming revokes the schedule; the test checks
        // both the emptied list and the stored list of sent schedules.
        longPressRow(created, 0);
        confirmAlert();
        idleUntil(() -> rows(created) == 0);
        assertEquals(0, ScheduleDbManager.getInstance().getSendScheduleList().size());

        final ListView sharedList = fragmentList(record, 1, R.id.lv_announcement_right);
        assertEquals("部门聚餐", rowText(sharedList, 0, R.id.title_name));
        // The revoke is pushed by the server, so a fresh record screen is built below to load the
        // lists as they stand after it.
        OfficeServer.get().pushRevokeSchedule(shared);
        settle();
        final ScheduleRecordActivity reopened = Robolectric.buildActivity(ScheduleRecordActivity.class).setup().get();
        idleUntil(() -> reopened.getSupportFragmentManager().getFragments().size() == 2);
        tapRow(fragmentList(reopened, 1, R.id.lv_announcement_right), 0);
        assertEquals("日程不可查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedScheduleAndItsReminderOpenTheScheduleUntilItIsWithdrawn() {
        loginAs("13800000001", "123456");
        int shared = OfficeServer.get().pushSchedule(3, "客户拜访", START, STOP, "1,3");
        // The reminder points at the same schedule id, so the shared list and the reminder list
        // lead to one schedule.
        OfficeServer.get().pushScheduleRemind(shared);
        settle();
        ScheduleListActivity sharedList = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        final ListView list = (ListView) sharedList.findViewById(R.id.schedule_list);
        idleUntil(() -> rows(list) == 1);
        tapRow(list, 0);
        ScheduleDetailActivity detail = follow(sharedList, ScheduleDetailActivity.class);
        assertEquals("客户拜访", text(detail, R.id.txtName));
        assertEquals("王芳", text(detail, R.id.fromName));
        // Two recipients were pushed ("1,3"), and the detail screen is expected to count them as
        // "2人"; the more menu stays hidden for a schedule the user did not create.
        assertEquals("2人", text(detail, R.id.share_person));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_more).getVisibility());

        ScheduleRemindListActivity reminders = Robolectric.buildActivity(ScheduleRemindListActivity.class).setup().get();
        ListView remindList = (ListView) reminders.findViewById(R.id.schedule_list);
        assertEquals(1, rows(remindList));
        tapRow(remindList, 0);
        // The reminder tap only starts a screen, so the test reads the intent's serialized
        // "schedule" extra rather than building the detail activity.
        Intent opened = started(reminders);
        assertEquals(shared, ((Schedule) opened.getSerializableExtra("schedule")).ID);

        OfficeServer.get().pushRevokeSchedule(shared);
        settle();
        // The same reminder list is tapped again without rebuilding it, and the revoke now stops
        // the tap from opening the schedule.
        tapRow(remindList, 0);
        assertEquals("日程不可查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachReminderOfTheMessagesEntryShowsItsOwnSchedule() {
        InformationActivity main = loginAs("13800000001", "123456");
        int meeting = OfficeServer.get().pushSchedule(3, "季度种植计划会", START, STOP, "1,3");
        int inspection = OfficeServer.get().pushSchedule(2, "温室巡检", START, STOP, "1,2");
        OfficeServer.get().pushScheduleRemind(meeting);
        OfficeServer.get().pushScheduleRemind(inspection);
        // Both reminders arrive before the 消息 entry (service type 15) is opened.
        ScheduleRemindListActivity reminders = openFromMessages(main, 15, ScheduleRemindListActivity.class);
        ListView list = (ListView) reminders.findViewById(R.id.schedule_list);
        assertEquals(2, rows(list));
        // The reminder pushed last is expected at the top of the list.
        assertEquals("温室巡检", rowText(list, 0, R.id.txtName));
        assertEquals("季度种植计划会", rowText(list, 1, R.id.txtName));
    }
}
