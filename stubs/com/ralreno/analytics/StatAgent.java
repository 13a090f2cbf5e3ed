/*
 * Stand-in for the analytics SDK's statistics agent, which is not to be had: it writes each event,
 * and each submitted timed event with its duration, to the app's log.
 */
package com.ralreno.analytics;

import android.content.Context;

import com.ralreno.core.util.Log;

public class StatAgent {

    private static final String TAG = "analytics";

    public static void onEvent(Context ctx, String event, String value) {
        Log.info(TAG, "stat " + event + " " + value);
    }

    public static void submit(StatEvent e) {
        if (e.startTime == 0) {
            return;
        }
        Log.info(TAG, "stat " + e.category + "/" + e.name + " " + (System.currentTimeMillis() - e.startTime)
                + " ms, result " + e.code + " " + e.reason);
    }
}
