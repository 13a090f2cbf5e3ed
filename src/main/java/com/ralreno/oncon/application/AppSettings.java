/*
 * The user's settings, kept in the app's SharedPreferences.
 */
package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getAutoUpdateEnabled() {
        return prefs.getBoolean("auto_update", true);
    }

    public void setAutoUpdateEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_update", enabled).apply();
    }
}
