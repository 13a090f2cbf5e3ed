/*
 * Stand-in for the analytics service's SDK, which is not to be had: it only writes each event and
 * page to the app's log.
 */
package com.ralreno.analytics;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.util.Map;

public class Analytics {

    private static final String TAG = "analytics";

    public static void onEvent(Context context, String event, String label, Map<String, String> params) {
        Log.info(TAG, "event " + event + " " + label + " " + params);
    }

    public static void onEventValue(Context context, String event, String label, Map<String, String> params, long value) {
        Log.info(TAG, "event " + event + " " + label + " " + params + " = " + value);
    }

    public static void onPageResume(String page) {
        Log.info(TAG, "page " + page);
    }
}
