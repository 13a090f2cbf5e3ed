/*
 * Stand-in for HMS Core's push messaging (a phone vendor's device-side service, not rebuilt): it
 * keeps whether push and auto-init are on.
 */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private static final HmsMessaging instance = new HmsMessaging();

    private volatile boolean pushOn;
    private volatile boolean autoInitEnabled;

    public static HmsMessaging getInstance(Context context) {
        return instance;
    }

    public Task<Void> turnOnPush() {
        pushOn = true;
        return new Task<Void>(null);
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
