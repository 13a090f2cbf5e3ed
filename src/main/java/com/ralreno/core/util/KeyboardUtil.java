/*
 * Soft keyboard helpers.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard helpers that take the window to act on from the view given.
 */
public class KeyboardUtil {

    /**
     * Closes the soft keyboard of the window holding the view, found by the view's window token;
     * flags 0 hides it however it was opened.
     */
    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
