/*
 * Converts RM times between strings, Dates, seconds of the day and millisecond offsets, all
 * through one eagerly built instance. That instance keeps three shared formatters for the compact
 * timestamp, the compact date and the dashed date-time. Methods that take a caller-given pattern
 * build a fresh formatter on each call instead. stringToLong, addTime and subTime chain
 * stringToDate and then getTime. A parse failure is logged and answered with a fallback: the
 * current time, the input string, 0 or null, depending on the method.
 */
package com.symetia.rmmapdemo.utils;

import android.util.Log;

import com.symetia.baselibary.utils.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * RM时间转换工具类
 */
public class DateUtils {
    /**
     * Created when the class loads; getInstance always hands back this same object.
     */
    private static final DateUtils instance = new DateUtils();

    /**
     * Compact 14-digit form used by formatHms2Date, seconds2DateByHms and the two formatDateTime
     * converters.
     */
    private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private final SimpleDateFormat mDateHmsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final String TAG = DateUtils.class.getSimpleName();

    /**
     * Seconds per minute and minutes per hour, so TIME_FACTOR squared gives seconds per hour.
     */
    private static final int TIME_FACTOR = 60;

    private DateUtils() {

    }

    public static DateUtils getInstance() {
        return DateUtils.instance;
    }

    /**
     * Returns seconds since local midnight in the default time zone, dropping the date part; for
     * example 01:02:03 gives 3600 + 120 + 3 = 3723.
     */
    public int date2Second(Date date) {
        int result;
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);

        result = cd.get(Calendar.HOUR_OF_DAY) * TIME_FACTOR * TIME_FACTOR + cd.get(Calendar.MINUTE) * TIME_FACTOR + cd.get(Calendar.SECOND);

        return result;
    }

    /**
     * Parses yyyyMMddHHmmss; on a parse failure it returns the current time, so callers cannot
     * tell a bad string from "now".
     */
    public Date formatHms2Date(String dateString) {
        try {
            Date result = mDateTimestampFormat.parse(dateString);
            return result;
        } catch (ParseException e) {
            Log.e(TAG, "formatHms2Date err = " + e.getLocalizedMessage());
        }
        return new Date();
    }

    /**
     * Same as formatHms2Date but for the dashed yyyy-MM-dd HH:mm:ss form, with the same
     * current-time fallback.
     */
    public Date formatLongHms2Date(String dateString) {
        try {
            Date result = mDateHmsFormat.parse(dateString);
            return result;
        } catch (ParseException e) {
            Log.e(TAG, "formatHms2Date err = " + e.getLocalizedMessage());
        }
        return new Date();
    }

    public String formatDate2yyyyMMdd(Date date) {
        return mDateFormat.format(date);
    }

    /***
     * 根据两个时间的差值得到 yyyy-MM-dd HH:mm:ss 格式的时间，差值不足13位时按秒处理
     * @param currTime 当前的播放时间
     * @param minTime 基准时间
     * @return yyyy-MM-dd HH:mm:ss 格式的时间
     */
    public String second2Date(long currTime, long minTime) {
        String result;
        long offsetTime =  currTime - minTime;

        // A length below 13 characters is taken as seconds; for example an offset of 90 becomes
        // 90000 ms. A minus sign counts toward the length.
        if (String.valueOf(offsetTime).length() < 13) {
            offsetTime = offsetTime * Constant.TIME_FACTOR_1000;
        }

        // The Date is epoch-based, so the text shows the epoch plus the offset in the default
        // zone, not a plain duration.
        Date playCurrTime = new Date(offsetTime);

        result = mDateHmsFormat.format(playCurrTime);

        return result;
    }

    /**
     * 毫秒数
     * @param dateStr //yyyy-MM-dd HH:mm:ss
     * @return 毫秒数
     */
    public long date2Millisecond(String dateStr) {
        Calendar cd = Calendar.getInstance();
        long result = 0;

        // Empty input short-circuits to 0, the same value a parse failure yields.
        if (StringUtil.INSTANCE.isEmpty(dateStr)) {
            return 0;
        }

        try {
            Date date = mDateHmsFormat.parse(dateStr); //yyyy-MM-dd HH:mm:ss
            if (date != null) {
                cd.setTime(date);
                // Reads back the millis of the parsed Date through the Calendar, so the result
                // equals date.getTime().
                result = cd.getTimeInMillis();
            }
        } catch (ParseException e) {
            Log.e(TAG, "date2Millisecond " + e.getMessage());
        }

        return result;
    }

    public String seconds2DateByHms(long currTime, long minTime) {
        // Unlike second2Date, the offset is always taken as milliseconds, with no seconds scaling.
        long offsetTime = currTime - minTime; // 毫秒

        Date playCurrTime = new Date(offsetTime);

        String result = mDateTimestampFormat.format(playCurrTime);// yyyyMMddHHmmss

        return result;
    }

    /**
     * yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss，解析失败返回原字符串
     */
    public String formatDateTime(String timeStr) {
        // Starts from the input so that a parse failure returns it unchanged.
        String time = timeStr;
        try {
            Date date = mDateTimestampFormat.parse(timeStr);

            time = mDateHmsFormat.format(date);
        } catch (ParseException e) {
            LogManager.e(TAG, "formatDateTime ParseException err = " + e);
        }

        return time;
    }

    /**
     * yyyyMMdd 转为 yyyy-MM-dd，解析失败返回原字符串
     */
    public String formatDateTimeByHmsToDay(String timeStr) {
        String time = timeStr;
        // A local formatter is built here because no shared field holds the date-only dashed
        // pattern.
        SimpleDateFormat temp_mDateHmsFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            Date date = mDateFormat.parse(timeStr);

            time = temp_mDateHmsFormat.format(date);
        } catch (ParseException e) {
            LogManager.e(TAG, "formatDateTimeByHmsToDay ParseException err = " + e);
        }

        return time;
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为 yyyyMMddHHmmss，解析失败返回原字符串
     */
    public String formatDateTimeByHms(String timeStr) {
        String time = timeStr;
        try {
            Date date = mDateHmsFormat.parse(timeStr);

            time = mDateTimestampFormat.format(date);
        } catch (ParseException e) {
            LogManager.e(TAG, "formatDateTimeByHms ParseException err = " + e);
        }
        return time;
    }

    /**
     * 将指定格式的字符型日期转换为毫秒数
     *
     * @param dateTime
     *            String 字符型日期
     * @param oldPattern
     *            String 原来的格式
     * @return long 毫秒数，解析失败返回0
     */
    public long stringToLong(String dateTime, String oldPattern) {
        Date date = stringToDate(dateTime, oldPattern);
        // 0 stands for both a parse failure and the epoch itself.
        if (date == null) {
            return 0;
        }
        else {
            return dateToLong(date);
        }
    }

    /**
     * 将指定格式的字符型日期转换为Date型
     *
     * @param dateTime
     *            String 字符型日期
     * @param pattern
     *            String 原来的格式
     * @return Date 解析失败返回null
     */
    private Date stringToDate(String dateTime, String pattern) {
        // Built per call because the pattern varies; an invalid pattern makes the constructor
        // throw IllegalArgumentException, which is not caught here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(dateTime);
        } catch (ParseException exception) {
            Log.e(TAG, exception.getLocalizedMessage());
        }
        return date;
    }

    /**
     * 将long型格式化,比如想要将long型格式化成yyyy-MM-dd,就可以调用String
     * longToString(long dateTime,"yyyy-MM-dd");
     *
     * @param dateTime
     *            long 日期
     * @param newPattern
     *            String 新的格式
     * @return String
     */
    public String longToString(long dateTime, String newPattern) {
        // Round-trips through the pattern first, so fields the pattern lacks are zeroed before the
        // final formatting.
        Date date = longToDate(dateTime, newPattern);
        String strDate = dateToString(date, newPattern);
        return strDate;
    }

    /**
     * 将Date型按指定格式转换为字符串
     *
     * @param date
     *            Date 日期
     * @param pattern
     *            String 新的格式
     * @return String
     */
    private String dateToString(Date date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * 将Date型转化为long型
     *
     * @param date
     *            Date 日期
     * @return long
     */
    private long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * 将long型转化为Date型，精度截取到指定格式
     *
     * @param dateTime
     *            long 毫秒数
     * @param pattern
     *            String 格式
     * @return Date
     */
    private Date longToDate(long dateTime, String pattern) {
        Date date = new Date(dateTime);// 将给定的 long 参数转换为 Date 类型
        // Formatting and then reparsing truncates precision; with "yyyy-MM-dd" the time of day is
        // dropped and the result is local midnight.
        String daHmsStr = dateToString(date, pattern);
        return stringToDate(daHmsStr, pattern);
    }

    /**
     * 增加时间
     *
     * @param dateTime
     *            String 字符型日期，格式由pattern指定
     * @return long
     */
    public long addTime(String dateTime, String pattern, long basetime) {
        // A null string returns 0 at once, but an unparsable one returns basetime alone, because
        // stringToLong gives 0.
        if (dateTime == null) {
            return 0;
        }
        long curtime = stringToLong(dateTime, pattern);
        return curtime + basetime;
    }

    /**
     * 减少时间
     *
     * @param dateTime
     *            String 字符型日期，格式由pattern指定
     * @return long
     */
    public long subTime(String dateTime, String pattern, long basetime) {
        // An unparsable string yields 0 - basetime, a negative value.
        long curtime = stringToLong(dateTime, pattern);
        return curtime - basetime;
    }

    public String getCurrentDateStr() {
        String temp = "", temp1 = "";
        Date date = new Date();// 取时间
        // Uses unpadded month and day, then pads them by hand below.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
        String playDate = formatter.format(date);
        int month, day;
        String[] strArr = playDate.split("-");
        month = Integer.valueOf(strArr[1]);
        day = Integer.valueOf(strArr[2]);

        // Builds "yyyy-MM-dd " for today, so the result spans the whole day as "<date>
        // 00:00_<date> 23:59".
        temp = strArr[0] + "-" + String.format(Locale.getDefault(), "%02d", month) + "-" + String.format(Locale.getDefault(), "%02d", day) + " ";
        temp1 = temp + "00:00_";
        temp1 += temp + "23:59";

        return temp1;
    }

    public String getPlayTime(int year, int month,
                              int day, String dataSeparator) {

        String writetime = null;
        // The year is written unpadded, month and day take two digits and the separator goes at
        // the end; for example month 3 and day 5 add "0305".
        writetime = String.valueOf(year)
                + String.format(Locale.getDefault(), "%02d", month)
                + String.format(Locale.getDefault(), "%02d", day)
                + dataSeparator;

        return writetime;
    }

    public String getSecond2Timestamp(float cTime, String dataSeparator) {

        // Negative input is clamped to zero, giving "00" in every field.
        if (cTime < 0) {
            cTime = 0;
        }

        // Rounds once to whole seconds; 3725.6 becomes 3726, which gives 6 seconds, 62 % 60 = 2
        // minutes and 1 hour, shown as 01:02:06 with ":".
        int sec = Math.round(cTime) % 60;// Math.round 四舍五入 累加秒
        int min = Math.round(cTime) / 60 % 60;// 累加分钟
        int hour = Math.round(cTime) / 60 / 60;// 累加小时

        // Only exactly 24 hours wraps to 00; larger values such as 25 are printed as they are.
        int hour1 = hour == 24 ? 0 : hour;

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format(Locale.getDefault(), "%02d", hour1));
        stringBuilder.append(dataSeparator);
        stringBuilder.append(String.format(Locale.getDefault(), "%02d", min));
        stringBuilder.append(dataSeparator);
        stringBuilder.append(String.format(Locale.getDefault(), "%02d", sec));

        return stringBuilder.toString();
    }
}
