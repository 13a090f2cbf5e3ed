/*
 * String helpers.
 */
package com.ralreno.core.util;

public class StringUtil {

    /** The text, or "" for null. */
    public static String safe(String s) {
        return s == null ? "" : s;
    }

    /** Whether the text is null, empty or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The object's text, or "" for null. */
    public static String valueOf(Object o) {
        return o == null ? "" : o.toString();
    }
}
