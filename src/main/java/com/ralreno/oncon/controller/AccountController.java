/*
 * The signed-in member's person apps: finds them in the local store and opens them, each a web page
 * opened for the member.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppStore;

public class AccountController {

    private final Context context;
    private final PersonAppStore store;

    public AccountController(Context context) {
        this.context = context;
        this.store = new PersonAppStore(context);
    }

    public PersonAppStore getPersonAppStore() {
        return store;
    }

    /** The app as stored for the member's enterprise and employee id, or null. */
    public PersonAppData getPersonAppData(String appId) {
        AppSettings settings = MyApplication.getInstance().settings;
        return store.get(settings.getEnterCode(), settings.getEmpId(), appId);
    }

    /** Opens the app's page with the member in its query: mobile, name, enterid, empid, enter_code. */
    public void openPersonApp(PersonAppData app, MemberData member) {
        String url = Uri.parse(app.app_url).buildUpon()
                .appendQueryParameter("mobile", member.mobile)
                .appendQueryParameter("name", member.name)
                .appendQueryParameter("enterid", member.enterid)
                .appendQueryParameter("empid", member.empid)
                .appendQueryParameter("enter_code", member.enter_code)
                .build().toString();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", app.app_name);
        context.startActivity(intent);
    }
}
