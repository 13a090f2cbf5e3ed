package com.ralreno.onloc.common.util;

public class StringUtil {

    /** True for null, "" or the text "null". */
    public static boolean isNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
    }
}
