/*
 * Names of the enterprise contacts, from their synced list (DataSync kind "enter_contacts", a JSON
 * array of {id, name}): a contact's display name is its name, or its id when it has none.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.DataSync;

/**
 * Holds one shared resolver whose id-to-name map is loaded when getInstance first creates it and
 * refilled only by reloadContacts; onDestroy empties it and drops the shared instance, so the next
 * getInstance builds and loads a fresh one.
 */
public class ContactNameResolver {

    private static ContactNameResolver instance;
    private final Map<String, String> names = new ConcurrentHashMap<String, String>();

    public static synchronized ContactNameResolver getInstance(Context ctx) {
        if (instance == null) {
            instance = new ContactNameResolver();
            instance.reloadContacts();
        }
        return instance;
    }

    public String getDisplayName(String userId) {
        // ConcurrentHashMap rejects a null key, so a null id skips the lookup and comes back as
        // null; an id "u7" with name "" also returns "u7".
        String name = userId == null ? null : names.get(userId);
        return TextUtils.isEmpty(name) ? userId : name;
    }

    public void reloadContacts() {
        // Clearing first drops contacts missing from the latest sync; absent or empty data leaves
        // no names.
        names.clear();
        String data = DataSync.getData("enter_contacts");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONArray contacts = new JSONArray(data);
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                // An entry without "id" throws and ends the loop, keeping entries loaded before
                // it.
                names.put(c.getString("id"), c.optString("name"));
            }
        } catch (JSONException e) {
            Log.error(e);
        }
    }

    public void onDestroy() {
        // Shares the class lock with getInstance, so destroying cannot interleave with creation;
        // the identity check keeps an older resolver from dropping a newer instance.
        synchronized (ContactNameResolver.class) {
            names.clear();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
