/*
 * Takes in one-to-one chat messages: each becomes the app's message (its content type read from
 * the text), is stored under the sender's id and handed to the receive listeners; a recall
 * notice instead turns the stored message of its id into one. A lucky-packet message also goes to
 * the lucky-packet listeners, as the notice its subtype names. After stop() it takes nothing more
 * in.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jxmpp.jid.Jid;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatPacketListener implements StanzaListener {

    private volatile boolean stopped;

    public void stop() {
        stopped = true;
    }

    @Override
    public void processStanza(Stanza packet) {
        if (stopped) {
            return;
        }
        String thread = localpart(packet.getFrom());
        SIXmppMessage msg = toMessage((Message) packet, sender(packet));
        if (msg.contentType == SIXmppMessage.ContentType.TYPE_REPEAL) {
            IMDataDB.getInstance().repealMessage(thread, msg.id);
        } else {
            IMDataDB.getInstance().insertMessage(thread, msg);
        }
        notifyReceived(thread, msg);
    }

    /**
     * Who sent the message: the peer's id.
     */
    protected String sender(Stanza packet) {
        return localpart(packet.getFrom());
    }

    static String localpart(Jid jid) {
        return jid == null || jid.getLocalpartOrNull() == null ? "" : jid.getLocalpartOrNull().toString();
    }

    /**
     * The app's message for a received stanza; its time is the delay stamp of a message the
     * server kept, else now.
     */
    static SIXmppMessage toMessage(Message message, String from) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = message.getStanzaId();
        msg.from = from;
        msg.to = localpart(message.getTo());
        DelayInformation delay = DelayInformation.from(message);
        msg.time = delay == null ? System.currentTimeMillis() : delay.getStamp().getTime();
        msg.textContent = message.getBody();
        msg.deTextContent = msg.textContent;
        String replaced = OnconIMMessage.parseExtMsg(msg.textContent).get("replaceMsgId");
        msg.replaceMsgId = replaced == null ? "" : replaced;
        msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        msg.newMsgFlag = "1";
        msg.chatType = message.getType() == Message.Type.groupchat ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P;
        msg.lastOffline = message.getExtension("x", "jabber:x:lastoffline") != null;
        OnconIMMessage.genMsgBody(msg);
        return msg;
    }

    static void notifyReceived(String from, SIXmppMessage msg) {
        ArrayList<SIXmppReceiveMessageListener> listeners = new ArrayList<SIXmppReceiveMessageListener>(
                ListenerManager.getInstance().getmReceiveMessageListeners());
        for (SIXmppReceiveMessageListener listener : listeners) {
            listener.receiveMessage(from, msg);
        }
        if (msg.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET) {
            notifyLuckyPacket(OnconIMMessage.parseExtMsg(msg.textContent));
        }
    }

    /** subtype: send, disburse (to coupon_payto), overtime (at expire_time) or enteraccount. */
    private static void notifyLuckyPacket(HashMap<String, String> f) {
        for (SIXmppLuckyPacketListener l : new ArrayList<SIXmppLuckyPacketListener>(
                ListenerManager.getInstance().getmLuckyPacketListeners())) {
            String subtype = String.valueOf(f.get("subtype"));
            if ("send".equals(subtype)) {
                l.luckyPacketMessageSend(new LuckyPackeSendMessage());
            } else if ("disburse".equals(subtype)) {
                LuckyPackeDisburseMessage m = new LuckyPackeDisburseMessage();
                m.coupon_payto = f.get("coupon_payto");
                m.couponid = f.get("couponid");
                m.coupon_sender = f.get("coupon_sender");
                m.coupon_type = f.get("coupon_type");
                l.luckyPacketMessageDisburse(m);
            } else if ("overtime".equals(subtype)) {
                LuckyPackeOvertimeMessage m = new LuckyPackeOvertimeMessage();
                m.expire_time = f.get("expire_time");
                m.couponid = f.get("couponid");
                m.coupon_sender = f.get("coupon_sender");
                m.coupon_type = f.get("coupon_type");
                l.luckyPacketMessageOvertime(m);
            } else if ("enteraccount".equals(subtype)) {
                l.luckyPacketMessageEnterAccount(new LuckyPackeEnterAccountMessage());
            }
        }
    }
}
