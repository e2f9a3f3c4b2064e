/*
 * Loads the schedules and meeting notices of a date range into an in-memory map from yyyy-MM-dd to
 * the entries falling on that date, for the signed-in user. setDateRange widens the range by one
 * day on each side, then updateScheduleList reads notices and schedules from the databases. It
 * expands each repeating schedule into concrete dates through the per-type helpers, which all
 * write through addScheduleToMap. getSchedulesByDate only reads the map, so setDateRange has to
 * run first. A new range does not clear the map, so dates loaded earlier stay readable.
 */
package com.ixvivik.qihua.soft.schedule.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * repeat type : none week month define
 */
public class ScheduleUtil {
    /**
     * Keys are LocalDate.toString() values such as 2017-03-06, or the first ten characters of a
     * start time. Each list holds a given schedule ID at most once.
     */
    private Map<String, List<Schedule>> map = new HashMap<>();
    /**
     * Both bounds hold the widened dates and are used exclusively, so isAfter(fromDate) together
     * with isBefore(toDate) keeps exactly the requested days.
     */
    private LocalDate fromDate;
    private LocalDate toDate;
    /**
     * Read once when the instance is created; scheduleContainsMe compares receivers against it.
     */
    private int userId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();

    /**
     * 设置数据时间范围，包括尾巴，这个日期范围的事件都会被读到内存中来
     */
    public void setDateRange(LocalDate fromDate, LocalDate toDate) {
        // For example, a request for 2017-03-06..2017-03-12 stores 2017-03-05 and 2017-03-13.
        this.fromDate = fromDate.plusDays(-1);
        this.toDate = toDate.plusDays(1);
        updateScheduleList();

    }


    public List<Schedule> getSchedulesByDate(LocalDate date) {
        // Null when nothing was added for that date.
        return map.get(date.toString());
    }

    private void updateScheduleList() {
        // LocalDate.toDate gives midnight, so both bounds are formatted as 00:00:00.
        String f = StringUtils.formatDateTime(fromDate.toDate(), "yyyy-MM-dd HH:mm:ss");
        String t = StringUtils.formatDateTime(toDate.toDate(), "yyyy-MM-dd HH:mm:ss");

        //会议提醒
        List<Notice> noticeList = QIhuaAPP.getInstance().dbSevice().getMeetingNoticeByRange(f, t);
        for (Notice n : noticeList) {
            // Each notice is wrapped in a Schedule flagged isNotice so callers such as
            // getScheduleState can tell it apart. It is keyed by the date of its start time.
            Schedule mSchedule = new Schedule();
            mSchedule.StartTime = n.startTime;
            mSchedule.Subject = n.Subject;
            mSchedule.SendName = n.sendname;
            mSchedule.sendAccount = n.sendUser;
            mSchedule.isNotice = true;
            mSchedule.notice = n;

            addScheduleToMap(getLocalDateFromStr(n.startTime).toString(), mSchedule);
        }

        //正常日程
        List<Schedule> list = ScheduleDbManager.getInstance().getSchedulesByDate(f, t);
        for (Schedule s : list) {
            // Only schedules whose receiver list holds the current user id are expanded. Repeat
            // types outside 0 to 3 are dropped.
            if (scheduleContainsMe(s.RecvUser)) {
                switch (s.RepeatType) {
                    case 0:
                        getNoneEnableDate(s);
                        break;
                    case 1:
                        getWeekEnableDate(s);
                        break;
                    case 2:
                        getMonthEnableDate(s);
                        break;
                    case 3:
                        getDefineEnableDate(s);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void getNoneEnableDate(Schedule schedule) {
        // A one-off schedule is keyed by its start date without any range check.
        addScheduleToMap(schedule.StartTime.substring(0, 10), schedule);
    }

    private void getDefineEnableDate(Schedule schedule) {
        LocalDate startDate = getLocalDateFromStr(schedule.StartTime);
        String tempArr[] = schedule.RepeatText.split(",");
        for (String temp : tempArr) {
            LocalDate date = getLocalDateFromStr(temp);
            // Keeps listed dates that fall inside the requested range and on or after the start
            // date. isAfter(startDate minus one day) is the inclusive form of start <= date.
            if (date.isAfter(fromDate) && date.isBefore(toDate)) {
                if (date.isAfter(startDate.plusDays(-1))) {
                    addScheduleToMap(date.toString(), schedule);
                }
            }
        }
    }

    @NonNull
    private LocalDate getLocalDateFromStr(String dateStr) {
        // Returns null when the string is too short or not numeric, after printing the stack
        // trace.
        LocalDate date = null;
        try {
            int year = Integer.valueOf(dateStr.substring(0, 4));
            int month = Integer.valueOf(dateStr.substring(5, 7));
            int day = Integer.valueOf(dateStr.substring(8, 10));
            date = new LocalDate(year, month, day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    private void getMonthEnableDate(Schedule schedule) {
        LocalDate startDate = getLocalDateFromStr(schedule.StartTime);

        LocalDate deadlineDate = null;
        if (schedule.EndType == 2) {
            // One day is added so the isBefore check below still admits the end date itself.
            deadlineDate = getLocalDateFromStr(schedule.EndText).plusDays(1);
        }


        List<String> list = new ArrayList<>();
        List<String> tempList = Arrays.asList(schedule.RepeatText.split(","));
        // A repeat on the last day alone has no days of its own.
        if (!TextUtils.isEmpty(schedule.RepeatText)) {
            list.addAll(tempList);
        }
        // monthTemp is the last day of the month that holds the requested start date, since
        // fromDate is one day before it, and only dates in that month are produced. For example, a
        // request starting 2017-02-01 gives 28. With RepeatText 15,30 and RepeatLast 1, the list
        // 15,30,28 yields Feb 15 and Feb 28, and 30 is skipped.
        int monthTemp = fromDate.plusDays(1).dayOfMonth().getMaximumValue();
        if (schedule.RepeatLast == 1 && !list.contains(monthTemp + "")) {
            list.add(monthTemp + "");
        }

        for (String i : list) {
            int day = Integer.valueOf(i);
            if (day > monthTemp) {
                continue;
            }
            LocalDate date = fromDate.plusDays(1).withDayOfMonth(Integer.valueOf(i));

            // A null deadline means no end date limits the repeat.
            if ((deadlineDate == null || date.isBefore(deadlineDate)) && date.isAfter(startDate.plusDays(-1))) {
                addScheduleToMap(date.toString(), schedule);
            }
        }
    }

    private void getWeekEnableDate(Schedule schedule) {
        LocalDate startDate = getLocalDateFromStr(schedule.StartTime);
        LocalDate deadlineDate = null;
        if (schedule.EndType == 2) {
            // No day is added here, because the check below uses isAfter and so already admits the
            // end date.
            deadlineDate = getLocalDateFromStr(schedule.EndText);
        }
        // Values are Joda day-of-week numbers, 1 for Monday to 7 for Sunday.
        String[] daysStr = schedule.RepeatText.split(",");
        // last date reached in the range, drives the outer loop
        LocalDate cursor = fromDate;
        int count = 0;
        boolean isEndFlag = false;
        // Each pass walks the Monday-to-Sunday week lying count weeks after fromDate. The loop
        // stops once a produced date reaches toDate or passes the deadline.
        while (cursor.isBefore(toDate) && !isEndFlag) {
            for (String i : daysStr) {
                int day;
                try {
                    day = Integer.valueOf(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-numeric day ends the whole expansion, and dates already added stay in
                    // the map.
                    return;
                }
                LocalDate date;
                // Take a request for 2017-03-06..2017-03-12, where fromDate is Sunday 03-05, with
                // days 1,5. Week 0 gives 02-27 and 03-03, both skipped. Week 1 gives Monday 03-06
                // and Friday 03-10, both added. Week 2 gives 03-13, which is not before toDate, so
                // the loop ends.
                if (count == 0) {
                    date = fromDate.withDayOfWeek(day);
                } else {
                    date = fromDate.plusDays(count * 7).withDayOfWeek(day);
                }

                if (date.isBefore(fromDate) || date.isBefore(startDate)) {
                    continue;
                }

                if (deadlineDate != null) {
                    if (date.isAfter(deadlineDate)) {
                        isEndFlag = true;
                        break;
                    }
                }

                if (date.isBefore(toDate)) {
                    addScheduleToMap(date.toString(), schedule);
                    cursor = date;
                } else {
                    cursor = date;
                    break;
                }
            }
            count++;
        }
    }

    private void addScheduleToMap(String date, Schedule schedule) {
        // Creates the list for a date on first use.
        List<Schedule> list = map.get(date);
        if (list == null) {
            list = new ArrayList<Schedule>();
            map.put(date, list);
        }
        // Duplicates are detected by ID alone, so a schedule reached twice for one date is stored
        // once.
        if (!isContainsSchedule(schedule, list)) {
            list.add(schedule);
        }
    }

    private boolean isContainsSchedule(Schedule schedule, List<Schedule> list) {
        for (Schedule s : list) {
            if (s.ID == schedule.ID) {
                return true;
            }
        }
        return false;
    }

    private boolean scheduleContainsMe(String recvUser) {
        if (!TextUtils.isEmpty(recvUser)) {
            // Matches whole comma-separated entries exactly, so 12 does not match 123 and an entry
            // padded with spaces does not match. An empty or null list gives false.
            String[] rUser = recvUser.split(",");
            List<String> userList = Arrays.asList(rUser);
            return userList.contains(userId + "");
        }
        return false;
    }

}
