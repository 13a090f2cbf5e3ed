/*
 * Sorts messages by their time field, the order fixed by the constructor's mode.
 */
package com.ralreno.oncon.app.im.util;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

/** Orders messages by time: mode ASC (1) oldest first, DESC (2) newest first. */
public class MessageTimeComparator implements Comparator<SIXmppMessage> {

    public static final int ASC = 1;
    public static final int DESC = 2;

    private final int mode;

    public MessageTimeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(SIXmppMessage a, SIXmppMessage b) {
        // Any mode but DESC, 0 included, sorts oldest first; Long.compare avoids a subtraction's
        // overflow.
        return mode == DESC ? Long.compare(b.time, a.time) : Long.compare(a.time, b.time);
    }
}
