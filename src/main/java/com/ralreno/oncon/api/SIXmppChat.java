/*
 * A chat with one peer (or, for BATCH, with each of the comma-separated ids at once). A sent
 * message is an ext message (see OnconIMMessage) for anything but plain text; it is kept in the
 * local store under the chat's id, SENT when it went out and ERROR when it could not, and the send
 * listeners are told. A file goes first to the backend, which keeps it; the message carries its
 * name, size and address.
 */
package com.ralreno.oncon.api;

import android.content.Context;
import android.util.Base64;

import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import unnamed.ApiResult;
import unnamed.ServiceBase;

public class SIXmppChat {

    protected final Context context;
    protected final String id;
    protected final SIXmppThreadInfo.Type type;

    public SIXmppChat(Context context, String id, SIXmppThreadInfo.Type type) {
        this.context = context;
        this.id = id;
        this.type = type;
    }

    /** Null when the file can't be read; an ERROR message when it can't be uploaded. */
    public SIXmppMessage sendFileMessage(String filePath) {
        File file = new File(filePath);
        String url = "";
        try {
            JSONObject obj = new JSONObject().put("type", "upload_file").put("version", "1.0")
                    .put("name", file.getName())
                    .put("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
            ApiResult res = new ServiceBase(context).request("im", "upload_file", "1.0", obj);
            if (res.isSuccess()) {
                url = ((JSONObject) res.getData()).optString("url");
            }
        } catch (Exception e) {
            return null;
        }
        SIXmppMessage msg = newMessage(SIXmppMessage.ContentType.TYPE_FILE, extMsg(SIXmppMessage.ContentType.TYPE_FILE,
                "file_name", file.getName(), "file_size", String.valueOf(file.length()), "file_url", url));
        if (url.isEmpty()) {
            msg.status = SIXmppMessage.SendStatus.STATUS_ERROR;
            store(msg);
            notifyStatus(msg);
            return msg;
        }
        return send(msg);
    }

    protected SIXmppMessage newMessage(SIXmppMessage.ContentType contentType, String text) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = UUID.randomUUID().toString();
        msg.from = ConnectionManager.getInstance().getUsername();
        msg.to = id;
        msg.time = System.currentTimeMillis();
        msg.textContent = text;
        msg.contentType = contentType;
        msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        msg.chatType = type;
        return msg;
    }

    /**
     * Stores (as a draft, so that a group room's copy of it finds it there), sends and reports the
     * message.
     */
    protected SIXmppMessage send(SIXmppMessage msg) {
        msg.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
        store(msg);
        msg.status = beforeSend() && sendStanza(msg) ? SIXmppMessage.SendStatus.STATUS_SENT
                : SIXmppMessage.SendStatus.STATUS_ERROR;
        IMDataDB.getInstance().updateMessageStatus(id, msg.id, msg.status);
        notifyStatus(msg);
        return msg;
    }

    /** Sends a stored message that could not go out before again, and reports it when it went. */
    public void resend(SIXmppMessage msg) {
        msg.chatType = type;
        if (beforeSend() && sendStanza(msg)) {
            msg.status = SIXmppMessage.SendStatus.STATUS_SENT;
            IMDataDB.getInstance().updateMessageStatus(id, msg.id, msg.status);
            notifyStatus(msg);
        }
    }

    /** What must be done before a message can go out; false when it can't. */
    protected boolean beforeSend() {
        return true;
    }

    private void store(SIXmppMessage msg) {
        IMDataDB.getInstance().insertMessage(id, msg);
    }

    /** The ext-message text of the content type with the given key/value fields. */
    static String extMsg(SIXmppMessage.ContentType contentType, String... fields) {
        StringBuilder text = new StringBuilder("m1_extmsg" + OnconIMMessage.HEAD_SUFFIX + "|||msgtype=" + contentType.name());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            text.append("|||").append(fields[i]).append('=').append(fields[i + 1]);
        }
        return text.toString();
    }

    /**
     * Sends the message as a stanza under its own id: to the group's room on the conference
     * domain, or to each peer. False when there is no connection.
     */
    static boolean sendStanza(SIXmppMessage msg) {
        ConnectionManager cm = ConnectionManager.getInstance();
        if (!cm.isConnected()) {
            return false;
        }
        boolean group = msg.chatType == SIXmppThreadInfo.Type.GROUP;
        try {
            for (String to : group ? new String[]{msg.to} : msg.to.split(",")) {
                Message stanza = new Message(JidCreate.entityBareFrom(to + "@" + (group ? SIXmppAccout.conferenceDomain : SIXmppAccout.domain)),
                        group ? Message.Type.groupchat : Message.Type.chat);
                stanza.setStanzaId(msg.id);
                stanza.setBody(msg.textContent);
                cm.sendPacket(stanza);
            }
        } catch (Exception e) {
            return false;
        }
        return cm.isConnected();
    }

    static void notifyStatus(SIXmppMessage msg) {
        for (SIXmppSendMessageListener l : new ArrayList<SIXmppSendMessageListener>(
                ListenerManager.getInstance().getmSendMessageListeners())) {
            l.statusChanged(msg, msg.status.name(), "");
        }
    }
}
