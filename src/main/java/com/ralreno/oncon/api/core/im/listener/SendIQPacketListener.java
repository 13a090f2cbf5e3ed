/*
 * Sees the answers (IQ result) to the requests this client sent, and logs them.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.core.util.Log;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

public class SendIQPacketListener implements StanzaListener {

    @Override
    public void processStanza(Stanza packet) {
        Log.d("IQ result from " + packet.getFrom() + ": " + packet.getStanzaId());
    }
}
