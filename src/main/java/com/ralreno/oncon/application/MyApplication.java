/*
 * The application object: it keeps the one instance for the parts that reach the app through
 * getInstance(), the user's settings, and whether an update check is running.
 */
package com.ralreno.oncon.application;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;

    /** True while UpdateManager checks for a newer version. */
    public static volatile boolean isUpdating;

    public AppSettings settings;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new AppSettings(this);
    }
}
