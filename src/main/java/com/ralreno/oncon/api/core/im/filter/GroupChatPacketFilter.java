/*
 * Group chat messages with a text (a subject change alone goes to the subject listener).
 */
package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class GroupChatPacketFilter implements StanzaFilter {

    @Override
    public boolean accept(Stanza stanza) {
        return stanza instanceof Message && ((Message) stanza).getType() == Message.Type.groupchat
                && ((Message) stanza).getBody() != null;
    }
}
