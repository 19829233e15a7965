/*
 * Converts between epoch milliseconds, Date objects and date strings using shared SimpleDateFormat
 * patterns, which follow the default locale and time zone. Methods taking a long go through a
 * Calendar to get a Date and then format it. Methods taking a String parse with one pattern and,
 * where they return a String, re-format with a shorter pattern, so the result is a trimmed view of
 * the input. No method throws ParseException; on failure a method returns null or an empty string,
 * depending on which one it is.
 */
package com.mibelix.reading.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Shared public instances used by the methods below; changing one, such as its time zone,
     * changes the output of every method that uses it.
     */
    public static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static SimpleDateFormat formatDay = new SimpleDateFormat("d", Locale.getDefault());
    public static SimpleDateFormat formatMonthDay = new SimpleDateFormat("M-d", Locale.getDefault());
    public static SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat formatDateHmsTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat formatDateymdhmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static SimpleDateFormat formatDateHMTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static SimpleDateFormat formatDetailTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());
    public static SimpleDateFormat  formatDateyyyyMMTime = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    public static SimpleDateFormat formatOtherDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    public static String formatDate(Date date) {
        return formatDate.format(date);
    }

    public static String formatDateTime(Date date) {
        return formatDateTime.format(date);
    }

    public static String formatDatehmsTime(Date date) {
        return formatDateHmsTime.format(date);
    }

    /**
     * Despite the name, this formats rather than parses: the milliseconds become a Date through
     * the Calendar and are printed as yyyy-MM-dd, so 0 prints as 1970-01-01 in a UTC zone.
     */
    public static String parseDate(long time) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(time);
        return formatDate(currentTime.getTime());
    }

    /**
     * Keeps milliseconds after a space, e.g. 5 prints as 1970-01-01 00:00:00 005 in a UTC zone.
     */
    public static String parseDetailDate(long time) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(time);
        return formatDetailTime.format(currentTime.getTime());
    }
    public static String parsehmsDate(long time) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(time);
        return formatDatehmsTime(currentTime.getTime());
    }

    public static String parseDateTime(long time) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(time);
        return formatDateTime(currentTime.getTime());
    }

    /**
     * Returns null when the text does not start with a yyyy-MM-dd date; parse(String) ignores
     * trailing text, so "2021-03-04 09:07" still gives midnight of that day.
     */
    public static Date parseDate(String str) {
        Date date = null;
        try {
            date = formatDate.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Needs the seconds: "2021-03-04 09:07" fails, prints a trace and returns null.
     */
    public static Date parseDateTime(String str) {
        Date date = null;
        try {
            date = formatDateTime.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Input is expected as yyyy-MM-dd HH:mm and only the HH:mm part is returned. Null, empty or
     * unparsable input gives "", as do the siblings below.
     */
    public static String parseHMDate(String time) {
        if (time == null || TextUtils.isEmpty(time)) return "";
        Date currentTime = null;
        try {
            // A bare date such as "2021-03-04" fails here and gives ""; a trailing ":45" is
            // ignored, so "2021-03-04 09:07:45" gives "09:07".
            currentTime = formatDateymdhmTime.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime == null ? "" : formatDateHMTime.format(currentTime);
    }
    public static String parseotherDate(long time) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(time);
        return formatOtherDate.format(currentTime.getTime());
    }
    public static String parseymdhmDate(long time) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(time);
        return formatDateymdhmTime.format(currentTime.getTime());
    }
    /**
     * Drops the seconds: "2021-03-04 09:07:45" becomes "2021-03-04 09:07", while input without
     * seconds fails and gives "".
     */
    public static String formatymdhmDate(String time) {
        if (time == null || TextUtils.isEmpty(time)) return "";
        Date currentTime = null;
        try {
            currentTime = formatDateTime.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime == null ? "" : formatDateymdhmTime.format(currentTime);
    }

    /**
     * Unlike its siblings, null, empty or unparsable input returns null rather than "".
     */
    public static String formatymdhDate(String time) {
        if (TextUtils.isEmpty(time)) return null;
        Date currentTime = null;
        try {
            currentTime = formatDateTime.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime == null ? null : formatDate.format(currentTime);
    }
    /**
     * Cuts a yyyy-MM-dd HH:mm value to its date, e.g. "2021-03-04 09:07" gives "2021-03-04"; a
     * bare date fails and gives "".
     */
    public static String parseyyyyMMddDate(String time) {
        if (time == null || TextUtils.isEmpty(time)) return "";
        Date currentTime = null;
        try {
            currentTime = formatDateymdhmTime.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime == null ? "" : formatDate.format(currentTime);
    }
    /**
     * Cuts a date to year and month, e.g. "2021-03-04" gives "2021-03"; parsing stops after the
     * day, so a value with a time after the date is accepted too.
     */
    public static String parseyyyyMMDate(String time) {
        if (time == null || TextUtils.isEmpty(time)) return "";
        Date currentTime = null;
        try {
            currentTime = formatDate.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime == null ? "" : formatDateyyyyMMTime.format(currentTime);
    }

    public static String dateTostrHMDate(Date date) {
        return formatDateymdhmTime.format(date);
    }

    /**
     * Builds a new formatter on each call and parses through a ParsePosition, so a mismatch
     * returns null without throwing or printing a trace.
     */
    public static Date stringToDate(String dateStr)
    {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpledateformat.parse(dateStr, pos);
    }
    public static Date stringYMDToDate(String dateStr)
    {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        return simpledateformat.parse(dateStr, pos);
    }

    /**
     * "2021-03" gives the first day of March 2021 at midnight.
     */
    public static Date stringYMToDate(String dateStr)
    {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM");
        return simpledateformat.parse(dateStr, pos);
    }




}
