/*
 * Messages with a text from the admin sender 900 of the IM domain.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Also the base of From901PacketFilter, which passes "901" to the protected constructor.
 */
public class From900PacketFilter implements StanzaFilter {

    /**
     * Matches the sender's bare JID, ignoring any resource.
     */
    private final FromMatchesFilter from;

    public From900PacketFilter() throws XmppStringprepException {
        this("900");
    }

    protected From900PacketFilter(String sender) throws XmppStringprepException {
        // Domain read once, when the filter is built; JidCreate throws XmppStringprepException for
        // a malformed address.
        from = FromMatchesFilter.createBare(JidCreate.bareFrom(sender + "@" + SIXmppAccout.domain));
    }

    @Override
    public boolean accept(Stanza stanza) {
        // Message type is not checked: chat and groupchat from that sender both pass.
        return stanza instanceof Message && ((Message) stanza).getBody() != null && from.accept(stanza);
    }
}
