/*
 * Opens a link that a chat message carries: a web address in the app's web page screen under the
 * link's title, any other address with the app that handles it.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.activity.WebViewActivity;

public class ChatLinkOpener {

    private final Context context;

    public ChatLinkOpener(Context context) {
        this.context = context;
    }

    public void open(String url, String title, boolean showTitle) {
        Intent intent;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(context, WebViewActivity.class).putExtra("url", url)
                    .putExtra("title", title).putExtra("hideTitle", showTitle ? "0" : "1");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        context.startActivity(intent);
    }
}
