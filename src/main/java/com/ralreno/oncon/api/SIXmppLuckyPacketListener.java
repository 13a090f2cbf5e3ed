/*
 * Declares one callback per lucky-packet event, and each one receives its own message class
 * instead of a shared SIXmppMessage, so an implementation gets the event's specific type without
 * checking a content type.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

/** Told of lucky packets sent, paid out, expired and credited. */
public interface SIXmppLuckyPacketListener {
    void luckyPacketMessageSend(LuckyPackeSendMessage m);

    void luckyPacketMessageDisburse(LuckyPackeDisburseMessage m);

    void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage m);

    void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage m);
}
