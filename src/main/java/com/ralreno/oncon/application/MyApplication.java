/*
 * The application object: it keeps the one instance for the parts that reach the app through
 * getInstance(), the user's settings, and whether an update check is running.
 */
package com.ralreno.oncon.application;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralreno.oncon.api.core.util.network.NetworkManager;
import com.ralreno.oncon.weex.WeexSDK;

public class MyApplication extends Application {

    private static MyApplication instance;

    /** True while UpdateManager checks for a newer version. */
    public static volatile boolean isUpdating;

    public AppSettings settings;

    /** The same settings, under the name the IM and sync parts use. */
    public AppSettings preferences;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = preferences = new AppSettings(this);
        // CONNECTIVITY_CHANGE no longer reaches receivers declared in the manifest (API 24+)
        registerReceiver(new NetworkManager(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        WeexSDK.getInstance().init(this);
    }
}
