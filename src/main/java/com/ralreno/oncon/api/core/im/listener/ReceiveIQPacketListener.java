/*
 * Sees the requests (IQ get) the server sends; Smack's managers answer the ones it knows (ping,
 * version, disco), and this logs them.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.core.util.Log;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

public class ReceiveIQPacketListener implements StanzaListener {

    @Override
    public void processStanza(Stanza packet) {
        Log.d("IQ get from " + packet.getFrom() + ": " + packet.getStanzaId());
    }
}
