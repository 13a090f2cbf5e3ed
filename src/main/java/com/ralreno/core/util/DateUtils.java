/*
 * Date parsing: the compact form the app keeps its own times in (yyyyMMddHHmmssSSS) and the
 * server's form, year-month-day and hours:minutes:seconds with the given separators. Each returns
 * null for null or text that does not parse.
 */
package com.ralreno.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date parseCompactDate(String s) {
        return parse(s, "yyyyMMddHHmmssSSS");
    }

    public static Date parseDate(String s, String dateSep, String timeSep) {
        return parse(s, "yyyy'" + dateSep + "'MM'" + dateSep + "'dd HH'" + timeSep + "'mm'" + timeSep + "'ss");
    }

    private static Date parse(String s, String pattern) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
