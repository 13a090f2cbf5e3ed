/*
 * Checks on scanned and received text.
 */
package com.ralreno.oncon.barcode.core;

public class BarcodeChecker {

    /** True for null or text of only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
