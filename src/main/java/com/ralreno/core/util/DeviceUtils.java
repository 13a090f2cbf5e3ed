/*
 * Device helpers: starting a screen from any context, and this device's ids. The UUID is made once
 * and kept in the app's settings; the device id is Android's id, or that UUID without dashes when
 * the system gives none.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;

import java.util.UUID;

public class DeviceUtils {

    public static void startActivity(Context ctx, Class<?> activityClass) {
        Intent intent = new Intent(ctx, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static synchronized String getDeviceUuid() {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(AppSettings.NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString("dev_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("dev_uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) || id.length() < 6 ? getDeviceUuid().replace("-", "") : id;
    }
}
