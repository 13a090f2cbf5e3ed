/*
 * Takes in group chat messages as the chat listener does, stored and handed on under the group's
 * id, each from the member's name in the group.
 */
package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.packet.Stanza;

public class GroupChatPacketListener extends ChatPacketListener {

    @Override
    protected String sender(Stanza packet) {
        return packet.getFrom().getResourceOrEmpty().toString();
    }
}
