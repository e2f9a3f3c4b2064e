/*
 * Works out the number of days in a month for the Gregorian calendar, with and without a known
 * leap-year flag, and finds the weekday of a month's first day. Both day-count methods return 31,
 * 30, 28 or 29 for months 1–12 and 0 for any other month number.
 */
package com.ixvivik.qihua.view.datepicker;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * 輸入年，月，判斷每月天數
     */
    public static int getDaysOfMonth(int year, int month) {
        // Starts at 0, so a month outside 1–12 falls to the default branch and returns 0.
        int days = 0;
        boolean isLeapyear = isLeapYear(year);
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {
                days = 31;
                break;
            }
            case 4:
            case 6:
            case 9:
            case 11: {
                days = 30;
                break;
            }
            case 2: {
                if (isLeapyear) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            }
            default:
                break;
        }
        return days;

    }

    /**
     * 判斷是否是閏年
     */
    public static boolean isLeapYear(int year) {
        boolean f = false;
        // Centuries are leap only when divisible by 400, other years when divisible by 4: 1900
        // gives false, 2000 true, 2024 true, 2023 false.
        f = (year % 100 == 0 && year % 400 == 0)
                || (year % 100 != 0 && year % 4 == 0);
        return f;
    }

    /**
     * 獲取某月第一天是星期幾
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so the 1-based month is shifted down; the day is fixed to
        // 1.
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 yields 0 for Sunday
        // through 6 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;

    }

    /**
     * 判斷每月天數
     *
     * @param isLeapyear 是否是閏年
     */
    public static int getDaysOfMonth(boolean isLeapyear, int month) {
        int days;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                if (isLeapyear) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            default:
                // Any month number outside 1–12 yields 0 days.
                days = 0;
                break;
        }
        return days;
    }

}
