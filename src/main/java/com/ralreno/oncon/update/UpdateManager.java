/*
 * Runs the user's update check: UpdateChecker asks the backend on a worker thread while
 * MyApplication.isUpdating is set, then a toast tells the user of the newer version, that there is
 * none, or why the check failed.
 */
package com.ralreno.oncon.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.ApiResult;

public class UpdateManager {

    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Each call starts its own worker thread. MyApplication.isUpdating is set here, before that
     * thread starts, and is cleared only in the posted runnable, so it stays true for the whole
     * round trip to the backend.
     */
    public void checkUpdate() {
        MyApplication.isUpdating = true;
        final Context context = MyApplication.getInstance();
        // A Handler on the main looper brings the result back to the main thread, where the flag
        // is reset and the toast is shown.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final ApiResult result = new UpdateChecker(context).check(AppConstants.versionName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.isUpdating = false;
                        String text;
                        // There are three outcomes. A failure shows the backend's message, or
                        // R.string.fail when that message is empty. A success with data shows
                        // update_newversion with that version; for example, "2.1" against a
                        // running "2.0.9" compares 2=2, then 1>0, so it counts as newer. A success
                        // with null data shows update_noupdate.
                        if (!result.isSuccess()) {
                            text = TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail) : result.getMessage();
                        } else if (result.getData() != null) {
                            text = context.getString(R.string.update_newversion, result.getData());
                        } else {
                            text = context.getString(R.string.update_noupdate);
                        }
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }
}
