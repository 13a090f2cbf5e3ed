/*
 * Told when the delivery status of messages this user sent changes: one message, or a batch.
 */
package com.ralreno.oncon.api;

import java.util.List;

public interface SIXmppSendMessageListener {

    void statusChanged(SIXmppMessage message, String statusName, String statusInfo);

    void statusChanged(List<SIXmppMessage> messages);
}
