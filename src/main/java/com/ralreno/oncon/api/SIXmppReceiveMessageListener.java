/*
 * Told of each message that arrives, under the id of the chat it belongs to (the sender, or the
 * group), and of messages that were viewed.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

public interface SIXmppReceiveMessageListener {

    void receiveMessage(String from, SIXmppMessage message);

    void viewMessage(String from, ArrayList<SIXmppMessage> messages);
}
