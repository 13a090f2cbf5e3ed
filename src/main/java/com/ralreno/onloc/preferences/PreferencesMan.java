/*
 * The location platform's settings: the unread counts (badges) of its modules, each raised by one
 * when a command of that module arrives.
 */
package com.ralreno.onloc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Built once, from the application context, so the Activity passed to getInstance is never kept;
 * later calls reuse the same preferences.
 */
public class PreferencesMan {

    private static PreferencesMan instance;
    private final SharedPreferences prefs;

    private PreferencesMan(Context ctx) {
        prefs = ctx.getSharedPreferences("onloc", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesMan getInstance(Context ctx) {
        if (instance == null) {
            instance = new PreferencesMan(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * The key is "remind_" plus the module name, so "task" reads "remind_task"; a module never
     * raised reads 0.
     */
    public int getRemindNum(String module) {
        return prefs.getInt("remind_" + module, 0);
    }

    /**
     * Read and write are one synchronized step, so two arrivals cannot both read 2 and both write
     * 3. apply updates the in-memory value at once, so the next read sees 3.
     */
    private synchronized void add(String module) {
        prefs.edit().putInt("remind_" + module, getRemindNum(module) + 1).apply();
    }

    public void addInfoCollectRemindNum() {
        add("info_collect");
    }

    public void addCustRemindNum() {
        add("customer");
    }

    public void addTaskRemindNum() {
        add("task");
    }

    public void addActiveRemindNum() {
        add("active");
    }

    public void addNoticeRemindNum() {
        add("notice");
    }

    public void addAttendanceRemindNum() {
        add("attendance");
    }
}
