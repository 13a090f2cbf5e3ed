package com.ralreno.oncon.api.core.im.message;

/** A lucky-packet notice: a packet was sent. */
public class LuckyPackeSendMessage {
}
