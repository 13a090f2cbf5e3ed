/*
 * Stand-in for the Xiaomi push SDK (a phone vendor's device-side service, not rebuilt): registering
 * makes a reg id from the app id, the app and the device, and the push service sends the result to
 * the app's receiver (com.xiaomi.mipush.RECEIVE_MESSAGE). Without an app id and key it fails.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage("register", null, 70000001L);
        } else {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName() + "/" + device).getBytes()).toString();
            result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L);
        }
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA, result));
    }
}
