package com.ralreno.oncon.api.core.im.message;

/** A lucky-packet notice: the coupon couponid of coupon_sender was paid out to coupon_payto. */
public class LuckyPackeDisburseMessage {
    public String coupon_payto, couponid, coupon_sender, coupon_type;
}
