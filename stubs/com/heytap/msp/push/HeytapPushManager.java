/*
 * Stand-in for the OPPO (Heytap) push SDK (a phone vendor's device-side service, not rebuilt). The
 * push service comes with the system of OPPO, OnePlus and realme phones. Registering, after init,
 * hands out a register id made from the app key, the app and the device; the app's notification
 * switch starts unset (0).
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import java.util.Arrays;
import java.util.UUID;

public class HeytapPushManager {

    private static Context context;
    private static ICallBackResultService callback;
    private static String registerID;
    private static int appNotificationSwitch;

    public static boolean isSupportPush(Context context) {
        return Arrays.asList("oppo", "oneplus", "realme").contains(Build.MANUFACTURER.toLowerCase());
    }

    public static void init(Context context, boolean debug) {
        HeytapPushManager.context = context.getApplicationContext();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        HeytapPushManager.callback = callback;
        if (HeytapPushManager.context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, null);
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registerID = UUID.nameUUIDFromBytes((appKey + "/" + context.getPackageName() + "/" + device).getBytes()).toString();
        callback.onRegister(0, registerID);
    }

    public static String getRegisterID() {
        return registerID;
    }

    public static void unRegister() {
        registerID = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }

    public static void getAppNotificationSwitch(IGetAppNotificationCallBackService callback) {
        callback.onGetAppNotificationSwitch(0, appNotificationSwitch);
    }

    public static void enableAppNotificationSwitch(ISetAppNotificationCallBackService callback) {
        appNotificationSwitch = 1;
        callback.onSetAppNotificationSwitch(0);
    }
}
