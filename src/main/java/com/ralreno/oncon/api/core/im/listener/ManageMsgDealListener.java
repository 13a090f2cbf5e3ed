/*
 * Takes in the notices of an admin sender (900 or 901): each becomes the app's message, its kind
 * read from the text, and goes to the receive listeners, which decide what to keep.
 */
package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class ManageMsgDealListener implements StanzaListener {

    @Override
    public void processStanza(Stanza packet) {
        String from = ChatPacketListener.localpart(packet.getFrom());
        ChatPacketListener.notifyReceived(from, ChatPacketListener.toMessage((Message) packet, from));
    }
}
