package com.ralreno.oncon.app.im.group.announce;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

/** Reads a group announcement (a TYPE_176 ext message with a title or content field). */
public class AnnouncementHelper {

    /** Null when the message is no announcement. */
    public static AnnouncementData parse(String from, SIXmppMessage msg) {
        HashMap<String, String> fields = OnconIMMessage.parseExtMsg(msg.textContent);
        if (msg.contentType != SIXmppMessage.ContentType.TYPE_176
                || TextUtils.isEmpty(fields.get("title")) && TextUtils.isEmpty(fields.get("content"))) {
            return null;
        }
        AnnouncementData data = new AnnouncementData();
        data.groupId = from;
        data.title = fields.get("title");
        data.content = fields.get("content");
        data.sender = msg.from;
        data.time = msg.time;
        return data;
    }
}
