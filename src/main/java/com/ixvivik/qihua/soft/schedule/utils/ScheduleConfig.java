/*
 * Holds the schedule constants shared with the screens and turns stored schedule fields into
 * display values. getScheduleState reads the entries a ScheduleUtil has already loaded for one
 * date and ranks that day as 0, STATE_BLUE or STATE_ORANGE against the signed-in user. The other
 * helpers are plain string conversions: a time of day in seconds, a reminder lead time, and the
 * Chinese repeat summaries for weekly, monthly and calendar repeats. The calendar summary is built
 * element by element through formatRepeatInfo.
 */
package com.ixvivik.qihua.soft.schedule.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 描述：日程的配置文件.
 */

public class ScheduleConfig {

    public final static int STATE_ORANGE = 2;//日程互动
    public final static int STATE_BLUE = 1;//自己的日程

    //schedule state: 0 when there is no schedule on that date
    public static int getScheduleState(LocalDate date, ScheduleUtil sUtil) {
        int userId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();
        String curUser = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();
        // The list is null when the util has no entry for this date, which includes dates outside
        // the range last given to its setDateRange.
        List<Schedule> list = sUtil.getSchedulesByDate(date);
        if (list == null || list.size() == 0) {
            return 0;
        }
        // One entry from someone else is enough to make the day orange. Notices are compared by
        // account string and ordinary schedules by numeric user id, so two own schedules plus one
        // notice sent by another account give STATE_ORANGE.
        boolean isOrange = false;
        for (Schedule s : list) {
            if (s.isNotice) {//notice
                if (!curUser.equals(s.sendAccount)) {
                    isOrange = true;
                }
            } else {
                if (s.SendUserID != userId) {//if is not my schedule
                    isOrange = true;
                }
            }
        }
        if (isOrange) {
            return STATE_ORANGE;
        }
        return STATE_BLUE;
    }

    //重复类型：0不重复，1每周，2每月，3自定义
    public static final int REPEAT_NONE = 0;
    /**
     * ScheduleUtil switches on these same numbers, 0 to 3, to expand a schedule over its dates.
     */
    public static final int REPEAT_WEEK = 1;
    public static final int REPEAT_MONTH = 2;
    public static final int REPEAT_DEFINE = 3;

    //dateStr eg: 2017-01-01 01:05:00, returns the time of day in seconds
    public static long getTime(String dateStr) {
        // Reads fixed positions, so the string needs at least the yyyy-MM-dd HH:mm layout, and
        // seconds are ignored. For example, 2017-01-01 01:05:00 gives 1*3600 + 5*60 = 3900.
        String strHour = dateStr.substring(11, 13);
        String strMin = dateStr.substring(14, 16);
        return Integer.valueOf(strHour) * 60 * 60 + Integer.valueOf(strMin) * 60;
    }

    public static final int SCHEDULE_DETAIL_REQUEST_CODE = 100;//日程详情界面 requestCode

    //0无，1发生时提醒，2前置时间提醒，3自定义提醒时间
    public static final int SCHEDULE_REMIND_NONE = 0;
    public static final int SCHEDULE_REMIND_HAPPEN = 1;
    public static final int SCHEDULE_REMIND_BEFORE = 2;
    public static final int SCHEDULE_REMIND_DEFINE = 3;

    //minutes before -> display text; other values are returned unchanged
    public static String getRemindBeforeTime(String beforDate) {
        // A non-numeric string throws NumberFormatException. A number without a case, such as 30,
        // comes back as the same string.
        switch (Integer.valueOf(beforDate)) {
            case 15:
                beforDate = "15分钟";
                break;
            case 120:
                beforDate = "2小时";
                break;
            case 240:
                beforDate = "4小时";
                break;
            case 1440:
                beforDate = "1天";
                break;
            // 24*60*2 is 2880 minutes.
            case 24 * 60 * 2:
                beforDate = "2天";
                break;
        }
        return beforDate;
    }

    //eg : 每周一、五重复
    public static String getWeekRepeatInfo(String repeatText, String[] dayOfWeek) {
        String res = "";
        if (!TextUtils.isEmpty(repeatText)) {
            // Each element is a 1-based index into dayOfWeek, so 1,5 picks dayOfWeek[0] and
            // dayOfWeek[4]. A value of 0 or above the array length throws.
            String repeatTextArr[] = repeatText.split(",");
            for (String st : repeatTextArr) {
                res = res + dayOfWeek[Integer.valueOf(st) - 1] + "、";
            }
            if (!TextUtils.isEmpty(res)) {
                // Drops the trailing 、 left by the loop.
                res = res.substring(0, res.length() - 1);
            }
            if (!TextUtils.isEmpty(res)) {
                res = "每" + res.substring(0, res.length()) + "重复";
            }
        }
        return res;
    }

    //每月15日、20日重复
    public static String getMonthRepeatInfo(String repeatText) {
        String res = "";
        if (!TextUtils.isEmpty(repeatText)) {
            String repeatTextArr[] = repeatText.split(",");

            // For example, 15,20 builds 15日、20日、 and is then trimmed and wrapped into 每月15日、20日重复.
            for (String st : repeatTextArr) {
                res = res + st + "日" + "、";
            }

            if (!TextUtils.isEmpty(res)) {
                res = res.substring(0, res.length() - 1);
            }

            if (!TextUtils.isEmpty(res)) {
                res = "每月" + res.substring(0, res.length()) + "重复";
            }
        }
        return res;
    }

    //每月15日、20日重复，每月最后一天重复
    public static String getMonthRepeatInfo(String repeatText, int repeatLast) {
        String res = "";
        if (!TextUtils.isEmpty(repeatText)) {
            String repeatTextArr[] = repeatText.split(",");

            for (String st : repeatTextArr) {
                res = res + st + "日" + "、";
            }

            if (!TextUtils.isEmpty(res)) {
                // Trims the trailing 、 and wraps the days in one step, where the one-argument
                // overload takes two.
                res = "每月" + res.substring(0, res.length() - 1) + "重复";
            }
        }

        // Only a repeatLast of exactly 1 adds this text; any other value leaves the days text
        // unchanged.
        String last = "每月最后一天重复";
        // The last-day text follows the days, or stands alone when no day is chosen.
        if (repeatLast == 1) {
            if (!TextUtils.isEmpty(res)) {
                res = res + "，" + last;
            } else {
                res = last;
            }
        }
        return res;
    }

    /**
     * eg: 2017年01月13日、18日重复
     * 2017年01月13日，06月15日、20日重复
     * 2017年01月13日重复，2018年02月15日重复
     */
    public static String getCalendarRepeatInfo(String repeatText) {
        String res = "";

        if (TextUtils.isEmpty(repeatText)) {
            return "";
        }

        // Sorting the strings orders them by date only because yyyy-MM-dd is zero padded. The
        // Arrays.asList list can be sorted in place but not resized.
        List<String> elemList = Arrays.asList(repeatText.split(","));
        Collections.sort(elemList);

        //2017-01-01
        String last = "";
        // Each element is compared with the one before it to decide how much of the date to write.
        // For example, 2017-01-13,2017-01-18,2017-06-15 builds 2017年01月13日, then 、18日, then
        // ，06月15日, and ends as 2017年01月13日、18日，06月15日重复.
        for (String element : elemList) {
            res = formatRepeatInfo(res, element, last);
            last = element;
        }

        if (res.endsWith("、")) {
            res = res.substring(0, res.length() - 1);
        }

        if (!TextUtils.isEmpty(res)) {
            res = res + "重复";
        }
        return res;
    }

    private static String formatRepeatInfo(String res, String elem, String last) {
        // Reads fixed positions of a yyyy-MM-dd element, so a shorter element throws
        // StringIndexOutOfBoundsException.
        String curYear = elem.substring(0, 4);
        String curMonth = elem.substring(5, 7);
        String curDay = elem.substring(8, 10);
        if (TextUtils.isEmpty(last)) {
            return res + curYear + "年" + curMonth + "月" + curDay + "日";
        }

        String lastYear = last.substring(0, 4);
        String lastMonth = last.substring(5, 7);

        // The same month adds only the day, and the same year adds the month and day. A new year
        // closes the previous group with 重复 before writing the full date, giving
        // 2017年01月13日重复，2018年02月15日重复.
        if (lastYear.equals(curYear) && lastMonth.equals(curMonth)) {
            res = res + "、" + curDay + "日";
        } else if (lastYear.equals(curYear)
                && !lastMonth.equals(curMonth)) {
            res = res + "，" + curMonth + "月" + curDay + "日";
        } else if (!lastYear.equals(curYear)) {
            res = res + "重复，" + curYear + "年" + curMonth + "月" + curDay + "日";
        }

        return res;
    }

    //结束类型，0：无，1：次数，2：截止日期
    public static final int REPEAT_FINISH_NONE = 0;
    /**
     * ScheduleUtil matches end types by number and acts only on the date type, 2.
     */
    public static final int REPEAT_FINISH_COUNT = 1;
    public static final int REPEAT_FINISH_DATE = 2;

}
