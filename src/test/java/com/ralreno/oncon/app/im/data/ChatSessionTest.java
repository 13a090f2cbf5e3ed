/*
 * Checks how ChatSession.mergeMessage picks the head that getFirstMessage returns: a newer time
 * replaces it, while null or an older time does not. For the same id and time, the new status
 * decides. assertSame is used throughout, so each check is on which object is kept, not on equal
 * contents.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertSame;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {

    /** Each message is a new object with an id string of its own, as one read back from the DB. */
    private static SIXmppMessage msg(String id, long time, SendStatus status) {
        SIXmppMessage m = new SIXmppMessage();
        // new String makes ids equal by value but distinct objects, so the merge must compare ids
        // by value to treat two reads as the same message.
        m.id = new String(id);
        m.time = time;
        m.status = status;
        return m;
    }

    private static ChatSession session() {
        return new ChatSession("u1", "Ann", new ArrayList<SIXmppMessage>(), ChatSession.ChatType.P2P);
    }

    @Test
    public void keepsTheNewestMessageAsHead() {
        ChatSession session = session();
        SIXmppMessage first = msg("a", 100, SendStatus.STATUS_READED);
        session.mergeMessage(first);
        // A null merge is ignored, and an older time of 50 does not displace the head at 100.
        session.mergeMessage(null);
        session.mergeMessage(msg("b", 50, SendStatus.STATUS_READED));
        assertSame(first, session.getFirstMessage());
        SIXmppMessage newer = msg("c", 200, SendStatus.STATUS_NULL);
        // Time 200 wins even though its status is STATUS_NULL.
        session.mergeMessage(newer);
        assertSame(newer, session.getFirstMessage());
    }

    @Test
    public void aLaterStatusOfTheSameMessageReplacesTheHead() {
        // Same id and time: DRAFT is replaced by ERROR or SENT, ERROR by ARRIVED, NULL by DRAFT,
        // and SENT by READED.
        SendStatus[][] replaced = {
                {SendStatus.STATUS_DRAFT, SendStatus.STATUS_ERROR},
                {SendStatus.STATUS_DRAFT, SendStatus.STATUS_SENT},
                {SendStatus.STATUS_ERROR, SendStatus.STATUS_ARRIVED},
                {SendStatus.STATUS_NULL, SendStatus.STATUS_DRAFT},
                {SendStatus.STATUS_SENT, SendStatus.STATUS_READED},
        };
        // These steps keep the old head: DRAFT then NULL, ERROR then DRAFT, NULL then NULL, and
        // ARRIVED then SENT.
        SendStatus[][] kept = {
                {SendStatus.STATUS_DRAFT, SendStatus.STATUS_NULL},
                {SendStatus.STATUS_ERROR, SendStatus.STATUS_DRAFT},
                {SendStatus.STATUS_NULL, SendStatus.STATUS_NULL},
                {SendStatus.STATUS_ARRIVED, SendStatus.STATUS_SENT},
        };
        for (SendStatus[] pair : replaced) {
            ChatSession session = session();
            session.mergeMessage(msg("a", 100, pair[0]));
            SIXmppMessage update = msg("a", 100, pair[1]);
            session.mergeMessage(update);
            assertSame(pair[0] + " -> " + pair[1], update, session.getFirstMessage());
        }
        for (SendStatus[] pair : kept) {
            ChatSession session = session();
            SIXmppMessage head = msg("a", 100, pair[0]);
            session.mergeMessage(head);
            session.mergeMessage(msg("a", 100, pair[1]));
            assertSame(pair[0] + " -> " + pair[1], head, session.getFirstMessage());
        }
    }
}
