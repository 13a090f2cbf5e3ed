/*
 * App-wide messages to the user, and leaving the app.
 */
package com.ralreno.oncon.application;

import android.app.Activity;
import android.os.Process;
import android.widget.Toast;

public class MessageHelper {

    public static void showToast(int resId) {
        showToastText(MyApplication.getInstance().getString(resId));
    }

    public static void showToastText(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /** Closes all the app's screens and, with killProcess, ends its process too. */
    public static void exitApp(Activity activity, boolean killProcess) {
        activity.finishAffinity();
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
