/*
 * Messages with a text from the admin sender 901 of the IM domain.
 */
package com.ralreno.oncon.api.core.im.filter;

import org.jxmpp.stringprep.XmppStringprepException;

public class From901PacketFilter extends From900PacketFilter {

    public From901PacketFilter() throws XmppStringprepException {
        super("901");
    }
}
