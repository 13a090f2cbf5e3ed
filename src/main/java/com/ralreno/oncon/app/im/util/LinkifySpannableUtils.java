/*
 * Makes the web addresses, e-mail addresses and phone numbers in a message's text tappable.
 */
package com.ralreno.oncon.app.im.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

public class LinkifySpannableUtils {

    public static CharSequence linkify(Context context, SpannableString text) {
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return text;
    }
}
