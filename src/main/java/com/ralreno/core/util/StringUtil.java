/*
 * String helpers.
 */
package com.ralreno.core.util;

public class StringUtil {

    /** The text, or "" for null. */
    public static String safe(String s) {
        return s == null ? "" : s;
    }
}
