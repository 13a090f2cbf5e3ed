/*
 * Server times ("yyyy-MM-dd HH:mm:ss", local time) as epoch milliseconds.
 */
package com.ralreno.oncon.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    /** 0 when the time can't be read. */
    public static long getTimeMillis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
