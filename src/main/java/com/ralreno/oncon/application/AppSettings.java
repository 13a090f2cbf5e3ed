/*
 * The user's settings, kept in the app's SharedPreferences (NAME), with the signed-in member's
 * enterprise code, employee id and account.
 */
package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    public static final String NAME = "settings";

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getEnterCode() {
        return prefs.getString("enter_code", "");
    }

    public String getEmpId() {
        return prefs.getString("emp_id", "");
    }

    public String getAccount() {
        return prefs.getString("account", "");
    }

    public boolean getAutoUpdateEnabled() {
        return prefs.getBoolean("auto_update", true);
    }

    public void setAutoUpdateEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_update", enabled).apply();
    }
}
