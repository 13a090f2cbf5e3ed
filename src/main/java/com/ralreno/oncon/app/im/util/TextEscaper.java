/*
 * Makes a message's plain text safe to read as HTML: the markup characters become entities and
 * line breaks become <br>, so Html.fromHtml gives the text back as it was written.
 */
package com.ralreno.oncon.app.im.util;

import android.text.TextUtils;

public class TextEscaper {

    public static String escape(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }
}
