package com.ralreno.oncon.api.core.im.message;

/** A lucky-packet notice: a payout was credited to the account. */
public class LuckyPackeEnterAccountMessage {
}
