/*
 * Robolectric tests that drive the schedule screens as a user would, from the calendar splash
 * through the add, repeat and detail screens. Robolectric does not run the activity stack, so open
 * builds each next screen from the intent its parent started, and returnTo hands a finished
 * screen's result back to its parent. The calendar is read cell by cell to check which days show a
 * schedule's dot. The tests cover a weekly schedule that is created, drawn and revoked, an edit
 * that stores a new schedule and revokes the old one, and a server-made monthly schedule whose
 * repeat text the detail screen spells out.
 */
package com.ixvivik.qihua.office;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleAddActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatFinishActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatSettingActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleSplashActivity;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarViewPager;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.nativestub.OfficeServer;

import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A schedule repeating weekly is created, shows on its days of the calendar, and is revoked. */
public class ScheduleTest extends OfficeTestCase {

    /**
     * Checks that the last started intent targets the expected screen, then builds that screen
     * with the same intent so its extras arrive; if nothing was started, started returns null and
     * this fails.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Robolectric matches the request intent to the startActivityForResult call that opened that
     * screen class, so the parent's onActivityResult gets the request code it used with the
     * child's result code and data.
     */
    private static void returnTo(Activity from, Activity finished) {
        assertEquals(true, finished.isFinishing());
        shadowOf(from).receiveResult(new Intent(from, finished.getClass()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The day's cell on the calendar's current page: its rows run from Sunday to Saturday. */
    private static ViewGroup cell(CalendarViewPager pager, LocalDate date) {
        // Joda numbers Monday 1 to Sunday 7, so subtracting the weekday from the 1st reaches the
        // Sunday before it. For a month starting on a Wednesday, weekStart is 3 days earlier and
        // the 15th has index 17, which gives row 2, column 3.
        LocalDate first = date.withDayOfMonth(1);
        LocalDate weekStart = first.getDayOfWeek() == DateTimeConstants.SUNDAY ? first : first.minusDays(first.getDayOfWeek());
        int index = org.joda.time.Days.daysBetween(weekStart, date).getDays();
        ViewGroup weeks = (ViewGroup) pager.getCalendarView().findViewById(R.id.calendar_weeks);
        return (ViewGroup) ((ViewGroup) weeks.getChildAt(index / 7)).getChildAt(index % 7);
    }

    /**
     * The cell's last child is taken as the marker; visible means the calendar drew a schedule on
     * that day.
     */
    private static boolean hasDot(CalendarViewPager pager, LocalDate date) {
        ViewGroup cell = cell(pager, date);
        return cell.getChildAt(cell.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    /**
     * getView builds a new row view from the adapter, not the one on screen, so the click reaches
     * whatever listener the adapter set on this new view.
     */
    private static void tapCheckBox(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.checkbox_repeat).performClick();
    }

    @Test
    public void aWeeklyScheduleShowsOnItsDaysAndIsRevoked() throws Exception {
        loginAs("13800000001", "123456");
        ScheduleSplashActivity splash = Robolectric.buildActivity(ScheduleSplashActivity.class).setup().get();
        final CalendarViewPager pager = (CalendarViewPager) splash.findViewById(R.id.viewpager_schedule_calendar);
        // The pager builds its calendar view later, and cell() needs it.
        idleUntil(() -> pager.getCalendarView() != null);
        LocalDate today = LocalDate.now();
        LocalDate first = today.withDayOfMonth(1);

        tap(splash, R.id.title_layout_rightRel);
        ScheduleAddActivity add = open(splash, ScheduleAddActivity.class);
        // Sending the empty form is expected to fail first on the missing name.
        tap(add, R.id.title_layout_rightRel_send);
        assertEquals("请填写日程名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_name, "项目周会");
        // LocalDate prints as yyyy-MM-dd, and the stored start time gains ":00" seconds (checked
        // below).
        type(add, R.id.start_time, first + " 09:00");
        type(add, R.id.stop_time, first + " 10:00");

        tap(add, R.id.repetition_parent);
        ScheduleRepeatSettingActivity repeat = open(add, ScheduleRepeatSettingActivity.class);
        // Row 1 of the repeat options adds a list of weekdays as the first child of the container;
        // checking its rows 0 and 2 gives Monday and Wednesday, which are stored as "1,3".
        tapCheckBox((ListView) repeat.findViewById(R.id.listview_schedule_repeat), 1);
        ListView days = (ListView) ((ViewGroup) repeat.findViewById(R.id.ll_repeat_container)).getChildAt(0);
        tapCheckBox(days, 0);
        tapCheckBox(days, 2);
        assertEquals("每周一、周三重复", text(repeat, R.id.textview_repeat_info));
        tap(repeat, R.id.title_bar_menu);
        ScheduleRepeatFinishActivity end = open(repeat, ScheduleRepeatFinishActivity.class);
        // The end screen is left unchanged, so the repeat keeps the default end "从不".
        tap(end, R.id.title_bar_menu);
        // Results go back innermost first: the repeat screen must receive the end screen's result
        // before it finishes and its own result can reach the add screen.
        returnTo(repeat, end);
        returnTo(add, repeat);
        assertEquals("每周一、周三重复", text(add, R.id.tv_repetition));
        assertEquals("从不", text(add, R.id.tv_finish_repetition));

        tap(add, R.id.title_layout_rightRel_send);
        assertEquals("您确认创建日程吗？", alertText());
        confirmAlert();
        // The test waits for the add screen to finish before handing its result to the splash.
        idleUntil(add::isFinishing);
        returnTo(splash, add);
        Schedule created = ScheduleDbManager.getInstance().getSendScheduleList().get(0);
        assertEquals("1,3", created.RepeatText);
        assertEquals(first + " 09:00:00", created.StartTime);
        assertEquals("1", created.RecvUser);

        // Every day of the current month is checked, and only Mondays and Wednesdays should carry
        // a dot, since the schedule starts on the 1st.
        for (LocalDate day = first; day.getMonthOfYear() == first.getMonthOfYear(); day = day.plusDays(1)) {
            boolean weekly = day.getDayOfWeek() == DateTimeConstants.MONDAY || day.getDayOfWeek() == DateTimeConstants.WEDNESDAY;
            assertEquals(day.toString(), weekly, hasDot(pager, day));
        }

        // A Monday's list opens the schedule, whose creator revokes it.
        LocalDate monday = first.plusDays((DateTimeConstants.MONDAY - first.getDayOfWeek() + 7) % 7);
        // (MONDAY − weekday + 7) % 7 days after the 1st: if the 1st is a Wednesday (3) that is (1
        // − 3 + 7) % 7 = 5, so the 6th; if the 1st is a Monday, it is 0.
        cell(pager, monday).performClick();
        final ListView list = (ListView) splash.findViewById(R.id.listview_schedule_data);
        idleUntil(() -> rows(list) == 1);
        tapRow(list, 0);
        ScheduleDetailActivity detail = open(splash, ScheduleDetailActivity.class);
        assertEquals("项目周会", text(detail, R.id.txtName));
        // The detail screen joins the repeat text and the end text into one line.
        assertEquals("每周一、周三重复，从不重复", text(detail, R.id.repetition));
        tap(detail, R.id.iv_more);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // menu_2 of the detail popup revokes the schedule; after the result returns, the splash's
        // list empties and Monday loses its dot.
        tap(menu.getContentView().findViewById(R.id.menu_2));
        waitForToast("已删除");
        returnTo(splash, detail);
        idleUntil(() -> rows(list) == 0);
        assertEquals(false, hasDot(pager, monday));
        assertEquals(0, ScheduleDbManager.getInstance().getSendScheduleList().size());
    }

    @Test
    public void anEditedScheduleReplacesTheOriginal() {
        loginAs("13800000001", "123456");
        LocalDate today = LocalDate.now();
        // The id is kept to check the original's revoke flag after the edit.
        int original = createOwnSchedule("项目周会", today + " 09:00:00", today + " 10:00:00");
        ScheduleSplashActivity splash = Robolectric.buildActivity(ScheduleSplashActivity.class).setup().get();
        final CalendarViewPager pager = (CalendarViewPager) splash.findViewById(R.id.viewpager_schedule_calendar);
        idleUntil(() -> pager.getCalendarView() != null);
        cell(pager, today).performClick();
        final ListView list = (ListView) splash.findViewById(R.id.listview_schedule_data);
        idleUntil(() -> rows(list) == 1);
        tapRow(list, 0);
        ScheduleDetailActivity detail = open(splash, ScheduleDetailActivity.class);
        tap(detail, R.id.iv_more);
        // menu_1 opens the add screen as an edit form for this schedule.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_1));
        ScheduleAddActivity edit = open(detail, ScheduleAddActivity.class);
        // The stored share members load on a worker thread; the form is saved once they show.
        idleUntil(() -> text(edit, R.id.tv_share).trim().length() > 0);
        type(edit, R.id.edit_name, "项目例会");
        tap(edit, R.id.title_layout_rightRel_send);
        confirmAlert();
        idleUntil(edit::isFinishing);
        settle();
        List<Schedule> mine = ScheduleDbManager.getInstance().getSendScheduleList();
        // Saving an edit stores a new schedule and sets RevokeFlag to 1 on the original; only the
        // new one is counted in the sent list.
        assertEquals(1, mine.size());
        assertEquals("项目例会", mine.get(0).Subject);
        assertEquals(1, ScheduleDbManager.getInstance().getScheduleById(original).RevokeFlag);
    }

    @Test
    public void aMonthlyScheduleOnlyOnTheLastDayShowsThatRepeat() {
        loginAs("13800000001", "123456");
        LocalDate today = LocalDate.now();
        OfficeServer server = OfficeServer.get();
        // Built like createOwnSchedule plus two integer parameters, which the detail screen is
        // expected to describe as a monthly repeat on the last day with no end.
        int id = server.createSchedule("月度总结", "");
        server.setScheduleParam(id, 1, "1");
        server.setScheduleParam(id, 2, today + " 09:00:00");
        server.setScheduleParam(id, 3, today + " 10:00:00");
        server.setScheduleIntParam(id, 4, 2);
        server.setScheduleIntParam(id, 6, 1);
        server.sendSchedule(id);
        ScheduleSplashActivity splash = Robolectric.buildActivity(ScheduleSplashActivity.class).setup().get();
        final CalendarViewPager pager = (CalendarViewPager) splash.findViewById(R.id.viewpager_schedule_calendar);
        idleUntil(() -> pager.getCalendarView() != null);
        // withMaximumValue gives the month's last day, e.g. the 28th of a non-leap February; that
        // cell is expected to list the schedule.
        cell(pager, today.dayOfMonth().withMaximumValue()).performClick();
        final ListView list = (ListView) splash.findViewById(R.id.listview_schedule_data);
        idleUntil(() -> rows(list) == 1);
        tapRow(list, 0);
        ScheduleDetailActivity detail = open(splash, ScheduleDetailActivity.class);
        assertEquals("每月最后一天重复，从不重复", text(detail, R.id.repetition));
    }
}
