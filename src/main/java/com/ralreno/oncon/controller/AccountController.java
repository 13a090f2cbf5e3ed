/*
 * The signed-in member's person apps: finds them in the local store and opens them, each a web page
 * opened for the member. It also keeps the friend-circle posts that notices bring (store "posts", by
 * post id) and the platform's broadcasts (store "broadcasts", by business value; a broadcast's title
 * is its first line).
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCirclePost;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppStore;

import org.json.JSONException;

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

    public void savePost(FriendCirclePost post) {
        try {
            context.getSharedPreferences("posts", Context.MODE_PRIVATE).edit()
                    .putString(String.valueOf(post.postId), post.toJson().toString()).apply();
        } catch (JSONException e) {
            Log.error(e);
        }
    }

    public void handleBroadcast(String busiValue, String broadcastContent) {
        context.getSharedPreferences("broadcasts", Context.MODE_PRIVATE).edit()
                .putString(busiValue, broadcastContent).apply();
    }

    /** The title of the business's last broadcast, "" when there was none. */
    public String queryBroadcastTitle(String busiValue) {
        String content = context.getSharedPreferences("broadcasts", Context.MODE_PRIVATE).getString(busiValue, "");
        int end = content.indexOf('\n');
        return end < 0 ? content : content.substring(0, end);
    }
}
