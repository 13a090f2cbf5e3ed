/*
 * Stand-in for HMS Core's push token (a phone vendor's device-side service, not rebuilt): the token
 * is made from the app id, the app and the device. Before EMUI 10 (Android 10) HMS hands the token
 * on later, through the app's messaging service, and getToken gives "".
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        check(appId, scope);
        if (Build.VERSION.SDK_INT < 29) {
            return "";
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName() + "/" + device).getBytes()).toString();
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        check(appId, scope);
    }

    private static void check(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || !"HCM".equals(scope)) {
            throw new ApiException("no app id, or a scope other than HCM: " + appId + " " + scope);
        }
    }
}
