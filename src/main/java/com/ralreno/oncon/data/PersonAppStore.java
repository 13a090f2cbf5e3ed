/*
 * The local store of person apps, in the app's SharedPreferences: each app under the enterprise
 * code and the member id it was fetched for.
 */
package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonAppStore {

    private final SharedPreferences prefs;

    public PersonAppStore(Context context) {
        prefs = context.getSharedPreferences("person_apps", Context.MODE_PRIVATE);
    }

    public void save(String enterCode, String id, PersonAppData app) {
        try {
            prefs.edit().putString(key(enterCode, id, app.app_id), app.toJson().toString()).apply();
        } catch (JSONException e) {
            Log.error(e);
        }
    }

    /** The app saved for the enterprise and member, or null. */
    public PersonAppData get(String enterCode, String id, String appId) {
        String json = prefs.getString(key(enterCode, id, appId), null);
        try {
            return json == null ? null : PersonAppData.parse(new JSONObject(json));
        } catch (JSONException e) {
            Log.error(e);
            return null;
        }
    }

    private static String key(String enterCode, String id, String appId) {
        return enterCode + "/" + id + "/" + appId;
    }
}
