/*
 * Smack's debugger for the IM connection when the app logs at debug level: it writes each stanza
 * that goes in or out to the app's log.
 */
package com.ralreno.oncon.api.util;

import com.ralreno.core.util.Log;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.TopLevelStreamElement;
import org.jxmpp.jid.EntityFullJid;

import java.io.Reader;
import java.io.Writer;

public class IMDebugger extends SmackDebugger {

    public IMDebugger(XMPPConnection connection) {
        super(connection);
    }

    @Override
    public void userHasLogged(EntityFullJid user) {
        Log.d("xmpp logged in as " + user);
    }

    @Override
    public Reader newConnectionReader(Reader reader) {
        return reader;
    }

    @Override
    public Writer newConnectionWriter(Writer writer) {
        return writer;
    }

    @Override
    public void onIncomingStreamElement(TopLevelStreamElement element) {
        Log.d("xmpp in: " + element.toXML(null));
    }

    @Override
    public void onOutgoingStreamElement(TopLevelStreamElement element) {
        Log.d("xmpp out: " + element.toXML(null));
    }
}
