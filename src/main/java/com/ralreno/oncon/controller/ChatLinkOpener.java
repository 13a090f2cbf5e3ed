/*
 * Opens a link that a chat message carries: a web address in the app's web page screen under the
 * link's title, any other address with the app that handles it. It also builds the links of the
 * skin's buttons.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.oncon.activity.WebViewActivity;

public class ChatLinkOpener {

    private final Context context;

    public ChatLinkOpener(Context context) {
        this.context = context;
    }

    /** url with the query parameters params and more ("a=1&b=2") added, each when not empty. */
    public static String buildUrl(String url, String params, String more) {
        for (String p : new String[] {params, more}) {
            if (!TextUtils.isEmpty(p)) {
                url += (url.contains("?") ? "&" : "?") + p;
            }
        }
        return url;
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
