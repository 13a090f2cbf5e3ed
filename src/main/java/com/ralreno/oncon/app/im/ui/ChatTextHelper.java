/*
 * The text a chat shows for a message, and the app's colour markup in it:
 * "[color=#rrggbb]text[/color]" shows the text in that colour. The markup uses no HTML
 * characters, so it comes through TextEscaper.escape unchanged.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTextHelper {

    public static final Pattern SPAN_PATTERN = Pattern.compile("\\[color=(#[0-9a-fA-F]{6})\\](.*?)\\[/color\\]", Pattern.DOTALL);

    public static HashMap<String, String> parseExtMsg(String text) {
        return OnconIMMessage.parseExtMsg(text);
    }

    /**
     * An ext message's "content" field (else its "text"); any other message's whole text.
     */
    public static CharSequence getDisplayText(Context context, SIXmppMessage message) {
        HashMap<String, String> fields = parseExtMsg(message.textContent);
        if (fields.isEmpty()) {
            return message.textContent;
        }
        String text = fields.get("content");
        if (TextUtils.isEmpty(text)) {
            text = fields.get("text");
        }
        return text == null ? "" : text;
    }

    /**
     * Reads escaped text (HTML) with the colour markup into styled text.
     */
    public static Spanned buildSpanned(Context context, String content, TextView view) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher matcher = SPAN_PATTERN.matcher(content);
        int last = 0;
        while (matcher.find()) {
            out.append(Html.fromHtml(content.substring(last, matcher.start()), Html.FROM_HTML_MODE_LEGACY));
            int start = out.length();
            out.append(Html.fromHtml(matcher.group(2), Html.FROM_HTML_MODE_LEGACY));
            out.setSpan(new ForegroundColorSpan(Color.parseColor(matcher.group(1))), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        out.append(Html.fromHtml(content.substring(last), Html.FROM_HTML_MODE_LEGACY));
        return out;
    }
}
