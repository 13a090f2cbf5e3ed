/*
 * The public accounts the member subscribes to, kept in the "public_accounts" store (id, name and
 * state: 0 subscribed). syncSubscription records a subscription made on another device; with
 * upload it also reports it to the backend.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.PublicAccountData;

import org.json.JSONObject;

import unnamed.AccountInfo;
import unnamed.ServiceBase;

public class PublicAccountController {

    private final Context context;
    private final SharedPreferences prefs;

    public PublicAccountController(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("public_accounts", Context.MODE_PRIVATE);
    }

    public void savePublicAccount(PublicAccountData d, int state) {
        prefs.edit().putString(d.id + ".name", d.name).putInt(d.id + ".state", state).apply();
    }

    public void syncSubscription(PublicAccountData d, boolean upload, boolean unsubscribe) {
        prefs.edit().putLong(d.id + ".synced", System.currentTimeMillis()).apply();
        if (!upload) {
            return;
        }
        try {
            ServiceBase service = new ServiceBase(context);
            JSONObject obj = service.createRequest("1.0", "sync_subscription");
            obj.put("account", AccountInfo.getInstance().getAccount());
            obj.put("pubaccount", d.id);
            obj.put("subscribe", !unsubscribe);
            service.request("publicaccount", "sync_subscription", "1.0", obj);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public void deletePublicAccount(PublicAccountData d) {
        prefs.edit().remove(d.id + ".name").remove(d.id + ".state").remove(d.id + ".synced").apply();
    }
}
