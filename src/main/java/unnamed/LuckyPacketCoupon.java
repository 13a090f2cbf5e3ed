/*
 * A lucky packet as its payout or expiry is handled: its id, its sender and its type.
 */
package unnamed;

public class LuckyPacketCoupon {

    public String couponId;
    public String sender;
    public String type;
}
