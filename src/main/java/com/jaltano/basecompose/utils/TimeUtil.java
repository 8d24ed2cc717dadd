package com.jaltano.basecompose.utils;

import java.util.Calendar;

/**
 * Unix time in seconds, and a calendar-day check.
 */
public class TimeUtil {

    public static long unixTime() {
        // Whole seconds, rounded down.
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }

    /**
     * True when time (unix seconds if isSecond, else milliseconds) falls on yesterday's date in
     * the default time zone; false for an empty or unparsable value.
     */
    public static boolean isYesterday(String time, boolean isSecond) {
        try {
            // null or non-numeric text throws here and gives false.
            long value = Long.parseLong(time.trim());
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(isSecond ? value * 1000 : value);
            Calendar yesterday = Calendar.getInstance();
            // Calendar rolls over months and years, so on 1 January this is 31 December of the
            // year before.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            // Compares calendar days, not a 24-hour span. 23:59 yesterday matches, 00:01 today
            // does not.
            return then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            return false;
        }
    }
}
