/*
 * The app's log, over android.util.Log. A message is written when its priority (android.util.Log's
 * VERBOSE 2 to ERROR 6) is at least level: 2 shows everything (debug on), 6 only errors (debug
 * off). Its several forms are the names the app's parts call it by.
 */
package com.ralreno.core.util;

import android.app.Activity;

public class Log {

    /**
     * The tag a message takes when its caller passes a null tag.
     */
    private static final String TAG = "oncon";

    /**
     * Starts at ERROR (6), so only errors are written; set it to VERBOSE (2) to write everything.
     */
    public static int level = android.util.Log.ERROR;

    /**
     * Every other method ends here; e.g. with level 6, a DEBUG (3) message is dropped and an ERROR
     * (6) one is written.
     */
    public static void log(int priority, String tag, String msg, Throwable t) {
        if (priority < level) {
            return;
        }
        if (t != null) {
            // Puts the stack trace on its own line after the message; with a null message the
            // trace alone is written.
            msg = (msg == null ? "" : msg + "\n") + android.util.Log.getStackTraceString(t);
        }
        // A null message without a throwable is written as the text "null".
        android.util.Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        log(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String msg) {
        v(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    /**
     * The short names below only pass their arguments on to debug, info or error under the default
     * tag.
     */
    public static void d(String msg) {
        debug(msg);
    }

    public static void print(String msg) {
        debug(msg);
    }

    public static void trackActivity(String msg, Activity activity) {
        // The class name follows the message directly, so the message supplies its own separator.
        debug(msg + activity.getClass().getName());
    }

    public static void info(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, null);
    }

    public static void write(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(android.util.Log.WARN, tag, msg, t);
    }

    public static void warn(String msg) {
        w(TAG, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(android.util.Log.ERROR, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void error(String msg, Throwable t) {
        e(TAG, msg, t);
    }

    public static void error(Throwable t) {
        // Writes the stack trace alone, with no message line.
        e(TAG, null, t);
    }

    public static void e(Throwable t) {
        error(t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logError(Throwable t) {
        error(t);
    }
}
