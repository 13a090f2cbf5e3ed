/*
 * Stand-in for the analytics SDK's message hooks, which are not to be had: it writes the file-share
 * and interest reports to the app's log, and a log upload lists the module's log files, uploads
 * none (there is no analytics service) and says so with status 1.
 */
package com.ralreno.analytics;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsHelper {

    private static final String TAG = "analytics";

    public static void handleFileShare(HashMap<String, String> msgData) {
        Log.info(TAG, "file share " + msgData);
    }

    public static void handleInterest(Context ctx, HashMap<String, String> msgData) {
        Log.info(TAG, "interest " + msgData);
    }

    public static void uploadLogs(Context ctx, LogModule module, UploadCallback cb) {
        List<String> files = new ArrayList<String>();
        File[] logs = new File(ctx.getFilesDir(), "logs/" + module.name().toLowerCase()).listFiles();
        for (int i = 0; logs != null && i < logs.length; i++) {
            files.add(logs[i].getPath());
        }
        Log.info(TAG, "upload logs of " + module + ": " + files + " (no analytics service)");
        cb.afterUpload(1, files);
    }
}
