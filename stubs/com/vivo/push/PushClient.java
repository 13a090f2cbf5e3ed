/*
 * Stand-in for the vivo push SDK (a phone vendor's device-side service, not rebuilt). The push
 * service comes with the system of vivo and iQOO phones. Turning push on, after initialize, hands
 * out a reg id made from the app and the device.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    private static PushClient instance;

    private final Context context;
    private boolean initialized;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "iqoo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() throws VivoPushException {
        if (!isSupport()) {
            throw new VivoPushException("no vivo push service on this device");
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (initialized) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes()).toString();
        }
        listener.onStateChanged(initialized ? 0 : 1);
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }
}
