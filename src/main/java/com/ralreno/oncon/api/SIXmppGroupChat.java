/*
 * A group chat: a multi-user room on the conference domain, which the user joins under the
 * account's group name before the first message goes out. Live shares go as live-op messages.
 */
package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.SIChatManager;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

public class SIXmppGroupChat extends SIXmppChat {

    SIXmppGroupChat(Context context, String id) {
        super(context, id, SIXmppThreadInfo.Type.GROUP);
    }

    /** extra: an ext-message field map to send the text with, or null for plain text. */
    public SIXmppMessage sendTextMessage(String text, java.util.Map<String, String> extra) {
        if (extra == null) {
            return send(newMessage(SIXmppMessage.ContentType.TYPE_TEXT, text));
        }
        StringBuilder body = new StringBuilder(extMsg(SIXmppMessage.ContentType.TYPE_TEXT, "text", text));
        for (java.util.Map.Entry<String, String> e : extra.entrySet()) {
            body.append("|||").append(e.getKey()).append('=').append(e.getValue());
        }
        return send(newMessage(SIXmppMessage.ContentType.TYPE_TEXT, body.toString()));
    }

    public SIXmppMessage sendLiveShareMessage(String content) {
        return send(newMessage(SIXmppMessage.ContentType.TYPE_LIVE_OP_61,
                extMsg(SIXmppMessage.ContentType.TYPE_LIVE_OP_61, "content", content)));
    }

    @Override
    protected boolean beforeSend() {
        try {
            MultiUserChat muc = SIChatManager.getInstance().getMultiChatManager()
                    .getMultiUserChat(JidCreate.entityBareFrom(id + "@" + SIXmppAccout.conferenceDomain));
            if (!muc.isJoined()) {
                muc.join(Resourcepart.from(ConnectionManager.getInstance().getIMNameInGroup()));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
