/*
 * The member's lucky packets, kept in the "lucky_packets" store by coupon id: a packet paid out to
 * the member is "disbursed", one that ran out of time "overtime", each with its sender and type.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.LuckyPacketCoupon;

public class LuckyPacketManager {

    private final SharedPreferences prefs;

    public LuckyPacketManager(Context ctx) {
        prefs = ctx.getSharedPreferences("lucky_packets", Context.MODE_PRIVATE);
    }

    public void onDisburse(LuckyPacketCoupon c) {
        save(c, "disbursed");
    }

    public void onOvertime(LuckyPacketCoupon c) {
        save(c, "overtime");
    }

    private void save(LuckyPacketCoupon c, String state) {
        prefs.edit().putString(c.couponId + ".state", state).putString(c.couponId + ".sender", c.sender)
                .putString(c.couponId + ".type", c.type).apply();
    }
}
