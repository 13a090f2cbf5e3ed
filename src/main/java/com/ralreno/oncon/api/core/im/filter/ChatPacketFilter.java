/*
 * One-to-one chat messages with a text, except those of the admin senders 900 and 901, which
 * their own filters take.
 */
package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class ChatPacketFilter implements StanzaFilter {

    @Override
    public boolean accept(Stanza stanza) {
        if (!(stanza instanceof Message) || ((Message) stanza).getType() != Message.Type.chat
                || ((Message) stanza).getBody() == null || stanza.getFrom() == null) {
            return false;
        }
        String sender = String.valueOf(stanza.getFrom().getLocalpartOrNull());
        return !"900".equals(sender) && !"901".equals(sender);
    }
}
