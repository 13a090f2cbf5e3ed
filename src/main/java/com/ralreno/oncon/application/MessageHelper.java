/*
 * App-wide messages to the user, and leaving the app; the IM session's place in the app: whether
 * the member is logged in, what follows an IM login, the login-elsewhere prompt, logging out, and
 * the refreshes of team data.
 */
package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.data.QueryLoginStateData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AccountInfo;
import unnamed.DataSync;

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

    /** Sends the broadcast to the app's own receivers only. */
    public static void sendBroadcast(Context ctx, Intent intent) {
        ctx.sendBroadcast(intent.setPackage(ctx.getPackageName()));
    }

    /** Logged in: an account and its password are saved. */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(AccountInfo.getInstance().getAccount())
                && !TextUtils.isEmpty(AccountInfo.getInstance().getAccountCode());
    }

    public static boolean isMainProcess(Context ctx) {
        return ctx.getPackageName().equals(Application.getProcessName());
    }

    /** Records this IM login's time (yyyyMMddHHmmssSSS), against which later notices are judged. */
    public static void afterImLogin() {
        prefs().edit().putString("login_time", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date())).apply();
    }

    /** Brings the IM session up again: opens the loading class, which starts it for the saved account. */
    public static void startPush() {
        MyApplication app = MyApplication.getInstance();
        try {
            app.startActivity(new Intent(app, Class.forName(app.getString(R.string.loading_class_name)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ClassNotFoundException e) {
            Log.error(e);
        }
    }

    /**
     * Tells the member of a login on another device (when, from where, on what) or of a password
     * changed there; confirming logs out. Nothing shows without a screen.
     */
    public static void showLoginState(final Activity activity, final QueryLoginStateData info, final boolean cancelable) {
        if (activity == null) {
            Log.info("MessageHelper", "login state " + info.type + " with no screen open");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = info.type == QueryLoginStateData.Type.change_pwd_on_other_terminal
                        ? activity.getString(R.string.login_state_pwd_changed)
                        : activity.getString(R.string.login_state_other, info.loginTime, info.ip, info.dtype);
                new AlertDialog.Builder(activity).setMessage(text).setCancelable(cancelable)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> logout(activity, false)).show();
            }
        });
    }

    /**
     * Logs the member out: ends the IM session and its polling, forgets the saved password and
     * login time, closes the app's screens and, with killProcess, ends its process.
     */
    public static void logout(Activity activity, boolean killProcess) {
        ImCoreManager.getInstance().stopBackgroundSync();
        ImCoreManager.getInstance().logout(false, false);
        prefs().edit().remove("account_code").remove("login_time").apply();
        if (activity != null) {
            exitApp(activity, killProcess);
        }
    }

    /** Team data: forced syncs now, else only when never synced; in the background, on a new thread. */
    public static void refreshTeamInfo(final boolean force, boolean background) {
        Runnable sync = new Runnable() {
            @Override
            public void run() {
                if (force || !DataSync.hasData("team_info")) {
                    DataSync.sync("team_info");
                }
            }
        };
        if (background) {
            new Thread(sync).start();
        } else {
            sync.run();
        }
    }

    public static void refreshTeamList() {
        DataSync.sync("team_list");
    }

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(AppSettings.NAME, Context.MODE_PRIVATE);
    }
}
