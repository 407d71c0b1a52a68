/*
 * Static date helpers for the statistics screen: parsing and formatting with SimpleDateFormat
 * patterns, shifting a date by whole days, and building arrays of M月d日 labels. A parse failure
 * prints a stack trace and gives null, and the Date-taking methods pass null through, so bad input
 * ends as a null result instead of an exception.
 */
package com.lanravik.smartbox.drive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class TimeHelper {
    public static String mDatePattern = "yyyy年MM月dd日";
    public static String mDatePatternEN = "yyyy-MM-dd";
    public static String mDatePatternShort = "M月d日";

    /**
     * month is 1-based and converted to Calendar's 0-based field; the time of day stays at the
     * current time.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar calender = Calendar.getInstance();
        calender.set(year, month - 1, day);
        return calender.getTime();
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so a year divisible by
     * 100 but not by 400 is not a leap year.
     */
    public static boolean isLeapYear(int year) {
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /**
     * 获取当前系统时间，按给定格式输出
     */
    public static String getCurDate(String pattern) {
        SimpleDateFormat resultFormat = new SimpleDateFormat(pattern);
        return resultFormat.format(getCurDate());
    }

    public static Date getCurDate() {
        return new Date();
    }

    /**
     * Parses strDate with pattern and returns null on a ParseException.
     */
    public static Date formatDate(String strDate, String pattern) {
        SimpleDateFormat baseFormat = new SimpleDateFormat(pattern);
        Date baseDate = null;
        try {
            baseDate = baseFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return baseDate;
    }

    public static String addTime(String strDate, int day, String pattern) {

        SimpleDateFormat baseFormat = new SimpleDateFormat(pattern);
        Date baseDate = null;
        try {
            baseDate = baseFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return addTime(baseDate, day, pattern);
    }

    public static String addTime(Date baseDate, int day, String pattern) {
        if (baseDate == null) {
            return null;
        }

        Date resultDate = addTime(baseDate, day);
        return formatDate(resultDate, pattern);
    }

    public static Date addTime(Date baseDate, int day) {
        if (baseDate == null) {
            return null;
        }
        // Adds day × 86,400,000 ms in long arithmetic because of the 24L, treating every day as 24
        // hours; day -6 subtracts 518,400,000 ms.
        return new Date(baseDate.getTime() + day * 24L * 60 * 60 * 1000);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat resultFormat = new SimpleDateFormat(pattern);
        return resultFormat.format(date);
    }

    public static String[] getDateArray(String strDate, String pattern, int day) {
        Date date = formatDate(strDate, pattern);
        return getDateArray(date, day);
    }

    public static String[] getDateArray(Date date, int day) {
        if (date == null) {
            return null;
        }

        // Returns day+1 labels for offsets 0 through day, so day 6 gives seven entries; a null
        // date gives null.
        String dateArray[] = new String[day + 1];
        TimeHelper timeHelper = new TimeHelper();
        for (int i = 0; i <= day; i++) {
            Date curDate = timeHelper.addTime(date, i);
            String timeDate = timeHelper.formatDate(curDate, mDatePatternShort);
            dateArray[i] = timeDate;
        }
        return dateArray;
    }
}
