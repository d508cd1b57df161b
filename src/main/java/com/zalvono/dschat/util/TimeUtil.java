/*
 * Formats epoch-millisecond timestamps as locale-aware date and time strings, and tests whether
 * two instants fall on the same calendar day. Every method uses the device's default locale and
 * time zone, so the results follow the device settings.
 */
package com.zalvono.dschat.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {
    /**
     * Uses the numeric date format that the context's system settings select.
     */
    public static String getReadableDate(Context context, long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        java.text.DateFormat df = DateFormat.getDateFormat(context);
        return df.format(cal.getTime());
    }

    public static String getReadableTime(Context context, long timeInMillis) {
        String date = getReadableDate(context, timeInMillis);

        // The time part is fixed at 24-hour HH:mm, whatever the user's 12/24-hour setting, so 2:05
        // pm yields the date followed by ", 14:05".
        java.text.DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String time = df.format(timeInMillis);
        return date + ", " + time;
    }

    public static String getBestDateTimePattern() {
        // The skeleton chooses the fields, and the locale decides their order and separators.
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMd, HHmm");
    }

    public static String getBestDatePattern() {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMd");
    }

    /**
     * Date with year and abbreviated month in the device's locale, e.g. "Dec 17, 2026".
     */
    public static String getDate(Context context, long timeInMillis) {
        return DateUtils.formatDateTime(context, timeInMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Date and 24-hour time in the getBestDateTimePattern form.
     */
    public static String getDateTime(long timeInMillis) {
        // A new formatter is built on each call, so concurrent callers never share
        // SimpleDateFormat state.
        return new SimpleDateFormat(getBestDateTimePattern(), Locale.getDefault()).format(timeInMillis);
    }

    public static boolean isPostCreatedAtToday(long createAt) {
        // Compares against the current clock, so the same post stops counting as today after local
        // midnight.
        return isSameDate(createAt, System.currentTimeMillis());
    }

    /**
     * Check two time whether they belongs to same date (ex: 2015/12/30)
     * @param aTimeMillis A time in milliseconds
     * @param bTimeMillis B time in milliseconds
     * @return boolean
     */
    public static boolean isSameDate(long aTimeMillis, long bTimeMillis) {
        Calendar aCal = GregorianCalendar.getInstance();
        aCal.setTimeInMillis(aTimeMillis);
        Calendar bCal = GregorianCalendar.getInstance();
        bCal.setTimeInMillis(bTimeMillis);

        // Fields are compared in the default time zone, so 23:30 and 00:10 the next morning count
        // as different dates despite being 40 minutes apart.
        return aCal.get(Calendar.YEAR) == bCal.get(Calendar.YEAR) &&
                aCal.get(Calendar.MONTH) == bCal.get(Calendar.MONTH) &&
                aCal.get(Calendar.DAY_OF_MONTH) == bCal.get(Calendar.DAY_OF_MONTH);
    }
}
