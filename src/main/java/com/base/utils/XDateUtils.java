/*
 * Formats and parses dates with a new SimpleDateFormat on each call, under a Chinese locale. It
 * also turns the gap between a timestamp and now into a short Chinese phrase. Null dates format to
 * an empty string, and unparseable text gives null, or 0 from convertTimeToLong.
 */
package com.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与换算
 */
public class XDateUtils {

    public static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Unit sizes in milliseconds, shared by the two interval methods.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String getFormatDateTime(Date date, String format) {
        return date == null ? "" : new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static String dateToString(Date date, String format) {
        return getFormatDateTime(date, format);
    }

    public static String getDateToString(long millis, String format) {
        return getFormatDateTime(new Date(millis), format);
    }

    public static String getFormatToday(String format) {
        return getFormatDateTime(new Date(), format);
    }

    /** 解析失败返回 null */
    public static Date stringToDate(String text, String format) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" → 毫秒，解析失败为 0 */
    public static long convertTimeToLong(String text) {
        Date date = stringToDate(text, FORMAT_DATE_TIME);
        return date == null ? 0 : date.getTime();
    }

    /** 与当前时间的间隔，如 "2天3小时"、"3小时20分钟"、"5分钟" */
    public static String getRemainDate(long millis) {
        // The absolute value makes past and future times read the same. Example: 2 days 3 hours 40
        // minutes away gives days 2 and hours 3, and minutes are dropped once days show, giving
        // "2天3小时".
        long diff = Math.abs(millis - System.currentTimeMillis());
        long days = diff / DAY;
        long hours = diff % DAY / HOUR;
        long minutes = diff % HOUR / MINUTE;
        if (days > 0) return days + "天" + (hours > 0 ? hours + "小时" : "");
        if (hours > 0) return hours + "小时" + (minutes > 0 ? minutes + "分钟" : "");
        if (minutes > 0) return minutes + "分钟";
        // Anything under one minute falls back to whole seconds, so 42,500 ms gives "42秒".
        return diff / 1000 + "秒";
    }

    /** 友好时间：刚刚、n分钟前、n小时前、n天前，超过30天显示日期 */
    public static String getStandardDate(long millis) {
        // No absolute value here: a future timestamp gives a negative diff and takes the first
        // branch.
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) return "刚刚";
        if (diff < HOUR) return diff / MINUTE + "分钟前";
        if (diff < DAY) return diff / HOUR + "小时前";
        // Example: 3 days 5 hours ago gives "3天前". At 30 days or more the plain yyyy-MM-dd date is
        // shown.
        if (diff < 30 * DAY) return diff / DAY + "天前";
        return getDateToString(millis, FORMAT_DATE);
    }
}
