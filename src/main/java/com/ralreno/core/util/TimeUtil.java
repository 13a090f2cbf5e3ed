/*
 * Time helpers.
 */
package com.ralreno.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Now as year, month and day joined by dateSeparator, a space, then hours, minutes and seconds joined by timeSeparator. */
    public static String getTimestamp(String dateSeparator, String timeSeparator) {
        String pattern = "yyyy'" + dateSeparator + "'MM'" + dateSeparator + "'dd HH'" + timeSeparator + "'mm'" + timeSeparator + "'ss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
