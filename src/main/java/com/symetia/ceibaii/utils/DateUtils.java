/*
 * Converts between Date objects, epoch milliseconds and date-time strings in three fixed patterns
 * (compact yyyyMMddHHmmss, yyyyMMdd and yyyy-MM-dd HH:mm:ss) and in caller-supplied patterns.
 * Three shared SimpleDateFormat instances serve the fixed patterns, while each call with a caller
 * pattern gets a new formatter. Parse failures are handled per method: some log the exception,
 * report it and return a fallback such as the current date or 0, while the reformatting methods
 * return their input unchanged. The private helpers stringToDate, dateToLong, longToDate and
 * dateToString chain into stringToLong, longToString, addTime and subTime.
 */
package com.symetia.ceibaii.utils;

import com.tencent.bugly.crashreport.CrashReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
    private static final SimpleDateFormat mDateHmsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * Returns seconds since local midnight, read from the deprecated Date field getters; for
     * 01:02:03 it returns 3600 + 120 + 3 = 3723.
     */
    public static int date2Second(Date date) {
        return date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
    }

    /**
     * Expects the compact yyyyMMddHHmmss form despite the name; on a parse error it logs the
     * error, reports the exception to Bugly and returns the current time instead of null.
     */
    public static Date formatHms2Date(String hms) {
        try {
            return mDateTimestampFormat.parse(hms);
        } catch (ParseException e) {
            LogUtils.INSTANCE.e(TAG, e.getLocalizedMessage());
            CrashReport.postCatchedException(e);
            return new Date();
        }
    }

    public static String formatDate2yyyyMMdd(Date date) {
        return mDateFormat.format(date);
    }

    /**
     * Decides the unit of second - time by its decimal length: under 13 characters the value is
     * taken as seconds and scaled, so a difference of 1600000000 becomes 1600000000000 ms, while a
     * 13-digit value is used as milliseconds.
     */
    public static String second2Date(long second, long time) {
        long timeStamp;
        if (String.valueOf(second - time).length() < 13) {
            timeStamp = (second - time) * 1000L;
        } else {
            timeStamp = (second - time);
        }
        Date data = new Date(timeStamp);
        return mDateHmsFormat.format(data);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns 0 when the string does not
     * parse.
     */
    public static long date2Millisecond(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mDateHmsFormat.parse(time));
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            LogUtils.INSTANCE.e(TAG, "date2Millisecond " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
        return 0L;
    }

    /**
     * Treats millis - time as epoch milliseconds and formats the result compactly as
     * yyyyMMddHHmmss.
     */
    public static String seconds2DateByHms(long millis, long time) {
        Date data = new Date(millis - time);
        return mDateTimestampFormat.format(data);
    }

    /**
     * Converts compact yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss; an unparsable string is returned as
     * is, so callers can receive either form.
     */
    public static String formatDateTime(String strDate) {
        SimpleDateFormat simpleDateFormat = mDateTimestampFormat;
        Date date = null;
        try {
            date = simpleDateFormat.parse(strDate);
            return mDateHmsFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
    }

    /**
     * Converts only the date part, so yyyyMMdd becomes yyyy-MM-dd; on failure the input is
     * returned unchanged.
     */
    public static String formatDateTimeByHmsToDay(String strDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        Date date = null;
        try {
            date = mDateFormat.parse(strDate);
            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
    }

    /**
     * Does the reverse of formatDateTime: yyyy-MM-dd HH:mm:ss becomes yyyyMMddHHmmss.
     */
    public static String formatDateTimeByHms(String strDate) {
        SimpleDateFormat simpleDateFormat = mDateHmsFormat;
        Date date = null;
        try {
            date = simpleDateFormat.parse(strDate);
            return mDateTimestampFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }
    }

    // 将字符串转为时间戳
    public static long stringToLong(String strTime, String formatType) {
        Date date = stringToDate(strTime, formatType);
        // stringToDate yields null on a parse error, and this method maps that null to 0.
        if (date == null) {
            return 0;
        } else {
            long currentTime = dateToLong(date);
            return currentTime;
        }
    }

    // 将字符串转为Date类型
    private static Date stringToDate(String strTime, String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType, Locale.CHINESE);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            LogUtils.INSTANCE.e(TAG, e.getLocalizedMessage());
            CrashReport.postCatchedException(e);
        }
        return date;
    }

    public static String longToString(long currentTime, String formatType) {
        Date date = longToDate(currentTime, formatType); // long类型转成Date类型
        String strTime = dateToString(date, formatType); // date类型转成String
        return strTime;
    }

    // date类型转换为String类型
// formatType格式为yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒
// date Date类型的时间
    private static String dateToString(Date date, String formatType) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.CHINESE);
        return sdf.format(date);
    }


    // date类型转换为long类型
// date要转换的date类型的时间
    private static long dateToLong(Date date) {
        return date.getTime();
    }

    // long类型转换为Date类型
// currentTime要转换的long类型的时间
// formatType要转换的string类型的时间格式
    private static Date longToDate(long currentTime, String formatType) {
        // Formatting and reparsing with the same pattern truncates the instant to that pattern's
        // precision; with yyyy-MM-dd the time of day becomes local midnight.
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生成一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
        return date;
    }

    /**
     * 功能描述：时间相加
     *
     * @param time
     * @param formatType 时间格式 "yyyy-MM-dd HH:mm:ss"
     * @param itemTime   时间间隔（单位ms）
     * @return
     */
    public static long addTime(String time, String formatType, long itemTime) {
        // A null time gives 0, not itemTime, while an unparsable time gives 0 + itemTime because
        // stringToLong returns 0.
        if (time == null) {
            return 0;
        }
        long startTime = stringToLong(time, formatType);
        return startTime + itemTime;
    }

    /**
     * 功能描述：时间相减
     *
     * @param time
     * @param formatType
     * @param itemTime
     * @return
     */
    public static long subTime(String time, String formatType, long itemTime) {
        long startTime = stringToLong(time, formatType);
        return startTime - itemTime;
    }

    /**
     * get the date string of today
     *
     * @return
     */
    public static String getCurrentDateStr() {
        Date date = new Date();
        // Formats without zero padding, then pads month and day to two digits. The result is a
        // whole-day range in the form "yyyy-MM-dd 00:00_yyyy-MM-dd 23:59", with a space before
        // each time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.CHINESE);
        String myDate = simpleDateFormat.format(date);
        String[] tt = myDate.split("-");
        String year = tt[0];
        String month = String.format(Locale.getDefault(), "%02d", Integer.valueOf(tt[1]));
        String day = String.format(Locale.getDefault(), "%02d", Integer.valueOf(tt[2]));
        String result = year + "-" + month + "-" + day + " ";
        return result + "00:00_" + result + "23:59";
    }

    /**
     * Get the playback time according to the given date
     *
     * @param nYear
     * @param nMonth
     * @param nDay
     * @param time
     * @return
     */
    public static String getPlayTime(int nYear, int nMonth, int nDay, String time) {
        String year = String.valueOf(nYear);
        String month = String.format(Locale.getDefault(), "%02d", nMonth);
        String day = String.format(Locale.getDefault(), "%02d", nDay);
        // Concatenates with no separators; for example, month 3 and day 5 give "0305" between the
        // year and the time, so time must already be in the form the caller expects.
        return year + month + day + time;
    }

    /*
     * 将秒数转换为时分秒格式的时间
     */
    public static String getSecond2Timestamp(float time, String separator) {
        // Rounds to whole seconds before splitting into fields: 3725.4 rounds to 3725, which gives
        // 1 hour, 2 minutes and 5 seconds.
        int second = Math.round(time) % 60;
        int minute = Math.round(time) / 60 % 60;
        int hour = Math.round(time) / 60 / 60;

        String format = "%02d";
        String result;
        // An hour count of exactly 24 prints as 00, so 86400 seconds gives 00:00:00; larger hour
        // counts are printed as they are.
        if (hour == 24) {
            result = String.format(Locale.getDefault(), format, 00) + separator
                    + String.format(Locale.getDefault(), format, minute) + separator
                    + String.format(Locale.getDefault(), format, second);
        } else {
            result = String.format(Locale.getDefault(), format, hour) + separator
                    + String.format(Locale.getDefault(), format, minute) + separator
                    + String.format(Locale.getDefault(), format, second);
        }

        return result;
    }

}
