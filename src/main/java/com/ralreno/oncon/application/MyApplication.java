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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApplication extends Application {

    private static MyApplication instance;

    /** True while UpdateManager checks for a newer version. */
    public static volatile boolean isUpdating;

    public AppSettings settings;

    /** The same settings, under the name the IM and sync parts use. */
    public AppSettings preferences;

    /** The app's screens: which one is in front. */
    public final ActivityTracker activityManager = new ActivityTracker();

    private final Map<String, List<Object>> listeners = new HashMap<String, List<Object>>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = preferences = new AppSettings(this);
        registerActivityLifecycleCallbacks(activityManager);
        // CONNECTIVITY_CHANGE no longer reaches receivers declared in the manifest (API 24+)
        registerReceiver(new NetworkManager(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        WeexSDK.getInstance().init(this);
    }

    /** Listeners of one kind (the key), e.g. "LISTENER_AppMode", kept until removed. */
    public void addListener(String key, Object listener) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list == null) {
                listeners.put(key, list = new CopyOnWriteArrayList<Object>());
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(String key, Object listener) {
        synchronized (listeners) {
            List<Object> list = listeners.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** The listeners of the key, or null when none was ever added. */
    public List<Object> getListeners(String key) {
        synchronized (listeners) {
            return listeners.get(key);
        }
    }
}
