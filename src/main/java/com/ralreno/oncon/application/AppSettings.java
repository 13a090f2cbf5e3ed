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

    public String getMobile() {
        return prefs.getString("mobile", "");
    }

    /** When the data sync last ran (ms), 0 for never. */
    public long getLastSyncTime() {
        return prefs.getLong("last_sync_time", 0L);
    }

    public void setLastSyncTime(long time) {
        prefs.edit().putLong("last_sync_time", time).apply();
    }

    /** The SMS invitation template, and when it was fetched (ms, 0 for never). */
    public void setSmsTemplate(String template) {
        prefs.edit().putString("sms_template", template).apply();
    }

    public long getSmsTemplateTime() {
        return prefs.getLong("sms_template_time", 0L);
    }

    public void setSmsTemplateTime(long time) {
        prefs.edit().putLong("sms_template_time", time).apply();
    }
}
