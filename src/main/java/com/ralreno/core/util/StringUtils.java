/*
 * String helpers under the names the IM parts use.
 */
package com.ralreno.core.util;

import android.text.TextUtils;

public class StringUtils {

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
