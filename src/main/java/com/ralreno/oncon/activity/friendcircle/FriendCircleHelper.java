/*
 * Friend-circle notices: each one counts as unread until the friend circle is opened, and the
 * screens hear of it by the broadcast ACTION_POST_NOTIFY (extra "postId").
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

public class FriendCircleHelper {

    public static final String ACTION_POST_NOTIFY = "com.ralreno.oncon.FRIEND_CIRCLE_NOTIFY";

    public static synchronized void onPostNotify(FriendCirclePost post) {
        MyApplication app = MyApplication.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("friend_circle", Context.MODE_PRIVATE);
        prefs.edit().putInt("unread", prefs.getInt("unread", 0) + 1).putString("last_post", post.postId).apply();
        app.sendBroadcast(new Intent(ACTION_POST_NOTIFY).setPackage(app.getPackageName()).putExtra("postId", post.postId));
    }
}
