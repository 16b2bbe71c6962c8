package de.daldazo.servicenative.logbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers shared by the logbook: its preferences, coordinates stored as integers (degrees times
 * 1e6), and day numbers (julian days in the local time zone) with their formats.
 */
public class LogbookUtils {

    /** Julian day of 1970-01-01. */
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("logbook", Context.MODE_PRIVATE);
    }

    /** An unknown coordinate (NaN) is stored as 0. */
    public static int writeE6FromDouble(double degrees) {
        return Double.isNaN(degrees) ? 0 : (int) Math.round(degrees * 1e6);
    }

    public static double getDoubleFromE6(int e6) {
        return e6 / 1e6;
    }

    public static int getJulianDay(long millis) {
        long local = millis + TimeZone.getDefault().getOffset(millis);
        return (int) Math.floor((double) local / DAY_MILLIS) + EPOCH_JULIAN_DAY;
    }

    /** Midnight of the given day in the local time zone. */
    public static Calendar getCalendar(int julianDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1);
        calendar.add(Calendar.DAY_OF_MONTH, julianDay - EPOCH_JULIAN_DAY);
        return calendar;
    }

    public static String formatDate(int julianDay) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(getCalendar(julianDay).getTime());
    }

    public static String formatDateShort(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatTimeShort(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }
}
