/*
 * The settings the backend gives the member's enterprise (DataSync kind "settings", a JSON object
 * of names and values), such as "msg_export", the message export page.
 */
package com.ralreno.oncon.controller;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DataSync;

public class SettingsStore {

    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance(Context ctx) {
        return instance;
    }

    /** The setting's value, or "" when it is not set. */
    public String getString(String key) {
        String data = DataSync.getData("settings");
        try {
            return data == null ? "" : new JSONObject(data).optString(key);
        } catch (JSONException e) {
            Log.error(e);
            return "";
        }
    }
}
