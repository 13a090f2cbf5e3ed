/*
 * Opens the links of chat messages and of the skin's buttons.
 */
package com.ralreno.oncon.controller;

import android.text.TextUtils;

public class ChatLinkOpener {

    /** url with the query parameters params and more ("a=1&b=2") added, each when not empty. */
    public static String buildUrl(String url, String params, String more) {
        for (String p : new String[] {params, more}) {
            if (!TextUtils.isEmpty(p)) {
                url += (url.contains("?") ? "&" : "?") + p;
            }
        }
        return url;
    }
}
