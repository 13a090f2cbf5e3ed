/*
 * Takes in a group's new subject, its name, and tells the group listeners.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import java.util.ArrayList;

/**
 * Passes each group-subject message on as a rename: the group id is the local part of the sender's
 * address, and the new name is the message's subject.
 */
public class GroupSubjectPacketListener implements StanzaListener {

    @Override
    public void processStanza(Stanza packet) {
        String groupId = ChatPacketListener.localpart(packet.getFrom());
        String name = ((Message) packet).getSubject();
        // Loops over a copy, so a listener that adds or removes group listeners while being told
        // cannot upset the iteration.
        for (SIXmppGroupManagerListener listener : new ArrayList<SIXmppGroupManagerListener>(
                ListenerManager.getInstance().getmGroupManagerListeners())) {
            listener.updGroupName(groupId, name);
        }
    }
}
