/*
 * Follows the app's screens: the one in front (getCurrentActivity, null when none is open), and
 * whether any is visible. The app coming to the foreground or going to the background is told to
 * the AppModeListeners registered under "LISTENER_AppMode".
 */
package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

import unnamed.AppModeListener;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private Activity current;
    private int started;

    public Activity getCurrentActivity() {
        return current;
    }

    private void notifyMode(boolean foreground) {
        List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_AppMode");
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            AppModeListener l = (AppModeListener) listeners.get(i);
            if (foreground) {
                l.enterForeground();
            } else {
                l.enterBackground();
            }
            l.onModeChanged();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            notifyMode(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            notifyMode(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }
}
