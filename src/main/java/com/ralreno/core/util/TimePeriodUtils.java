/*
 * Clock-time windows given as "HH:mm" (a do-not-disturb period): a window whose end is before its
 * start runs over midnight, e.g. 22:00 to 07:00.
 */
package com.ralreno.core.util;

import java.util.Calendar;

public class TimePeriodUtils {

    /** True when the current clock time is inside [start, end); false when either does not parse. */
    public static boolean isNowBetween(String start, String end) {
        int from = minutes(start);
        int to = minutes(end);
        if (from < 0 || to < 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return from <= to ? m >= from && m < to : m >= from || m < to;
    }

    private static int minutes(String hhmm) {
        try {
            String[] parts = hhmm.trim().split(":");
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
