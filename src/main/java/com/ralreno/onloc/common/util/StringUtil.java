/*
 * String helpers.
 */
package com.ralreno.onloc.common.util;

public class StringUtil {

    /** The text, or "" for null. */
    public static String repNull(String s) {
        return s == null ? "" : s;
    }
}
