/*
 * Device helpers: a partial wake lock that keeps the CPU on while a message is spoken.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.os.PowerManager;

public class DeviceUtil {

    /** A partial wake lock, already acquired (for at most ten minutes); the caller releases it. */
    public static PowerManager.WakeLock acquireWakeLock(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "oncon:sound");
        lock.setReferenceCounted(false);
        lock.acquire(10 * 60 * 1000L);
        return lock;
    }
}
