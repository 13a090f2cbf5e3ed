package com.ralreno.oncon.api.core.im.message;

/** A lucky-packet notice: the coupon couponid of coupon_sender expires at expire_time. */
public class LuckyPackeOvertimeMessage {
    public String expire_time, couponid, coupon_sender, coupon_type;
}
