/*
 * Converts between Date and text: dates are formatted with fixed patterns and read by trying
 * PARSE_PATTERNS in turn, and addDate combines the two to shift a date string by whole days. Each
 * call makes its own SimpleDateFormat, so no formatter is shared between threads. Parsing,
 * formatting and Calendar all use the default time zone.
 */
package com.selvetec.wcp.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理工具类
 */
public class DateUtils {
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tried in this order when a string is read; the longest pattern comes first so that the time
     * part of "2024-01-05 10:11:12" is kept. Text after a matched pattern (such as the ".0" of a
     * JDBC timestamp) is ignored.
     */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};

    private DateUtils() {
    }

    /**
     * 日期格式化为 "yyyy-MM-dd HH:mm:ss"；null 返回 null，其他对象取 toString()
     */
    public static String getString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_TIME_PATTERN).format((Date) value);
        }
        return value.toString();
    }

    /**
     * 用于文件名的时间串，例如 "20240105101112"
     */
    public static String getDateStr(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    /**
     * 字符串转日期，支持 "yyyy-MM-dd"、"yyyy-MM-dd HH:mm:ss" 等格式；空串返回 null，无法解析时抛出 IllegalArgumentException
     */
    public static Date getDate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // Strict parsing: "2024-02-30" fails every pattern instead of rolling over to 2 March.
            sdf.setLenient(false);
            try {
                // A shorter string fails the longer patterns, so "2024-01-05 10:11" fails the
                // first pattern (no seconds) and is read by the second.
                return sdf.parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        // The message shows the value as given, before trimming.
        throw new IllegalArgumentException("无法解析的日期：" + value);
    }

    /**
     * Date 原样返回，其余按字符串解析
     */
    public static Date getDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        // Any other object is read through its text, so a number or a String goes through the same
        // pattern list.
        return getDate(value.toString());
    }

    /**
     * 字符串转日期时间，格式同 getDate
     */
    public static Date getDateTime(String value) {
        return getDate(value);
    }

    public static Date getDateTime(Object value) {
        return getDate(value);
    }

    /**
     * 日期字符串加若干天，按原字符串的格式返回，例如 ("2024-01-31", 1) 得到 "2024-02-01"
     */
    public static String addDate(String date, long days) {
        Date value = getDate(date);
        if (value == null) {
            // Null or blank input comes back unchanged, whitespace included.
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        // Calendar carries over months and years, and negative days go back, so ("2024-03-01", -1)
        // gives "2024-02-29".
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        // The output form depends only on length: "2024-01-05 10:11" plus 1 comes back as
        // "2024-01-06 10:11:00", and "2024/01/05" (10 characters) comes back as "2024-01-06".
        String pattern = date.trim().length() > DATE_PATTERN.length() ? DATE_TIME_PATTERN : DATE_PATTERN;
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    public static String addDate(String date, int days) {
        return addDate(date, (long) days);
    }
}
