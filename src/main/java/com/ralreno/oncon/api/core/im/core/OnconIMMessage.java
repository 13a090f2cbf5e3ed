/*
 * The app's ext-message text: a head "<kind>@@@ralreno-oncon@@@v1.0" followed by "|||key=value"
 * fields, for example
 *   m1_extmsg@@@ralreno-oncon@@@v1.0|||msgtype=TYPE_176|||title=...
 * The msgtype field names the message's ContentType; a chatroom text (kind m1_chatroom_msg) is a
 * system message. Any other text is a plain text message.
 */
package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.HashMap;

public class OnconIMMessage {

    public static final String HEAD_SUFFIX = "@@@ralreno-oncon@@@v1.0";
    private static final String CHATROOM_KIND = "m1_chatroom_msg";
    private static final String SEPARATOR = "|||";

    private static boolean isExtMsg(String text) {
        return text != null && text.indexOf(HEAD_SUFFIX) > 0;
    }

    /**
     * The fields of an ext-message text; empty for any other text.
     */
    public static HashMap<String, String> parseExtMsg(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!isExtMsg(text)) {
            return map;
        }
        String body = text.substring(text.indexOf(HEAD_SUFFIX) + HEAD_SUFFIX.length());
        for (String field : body.split("\\|\\|\\|")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                map.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * Sets the message's content type from its text. False when there is no text, or an ext
     * message names no content type the app knows.
     */
    public static boolean genMsgBody(SIXmppMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.textContent)) {
            return false;
        }
        if (!isExtMsg(msg.textContent)) {
            msg.contentType = SIXmppMessage.ContentType.TYPE_TEXT;
            return true;
        }
        if (msg.textContent.startsWith(CHATROOM_KIND + HEAD_SUFFIX)) {
            msg.contentType = SIXmppMessage.ContentType.TYPE_SYSTEM;
            return true;
        }
        try {
            msg.contentType = SIXmppMessage.ContentType.valueOf(parseExtMsg(msg.textContent).get("msgtype"));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
