/*
 * Runs the real ConnectionManager against a local XMPP server. A listener added in setUp feeds
 * each connection status into a queue: "2" while connecting, "0" once logged in, and "1:" plus a
 * reason on error or loss. Tests log in and check the order of these statuses, or use a second
 * Smack connection from LocalXmpp.peer to send a message or take over the app's resource. Clearing
 * the static instance makes a new manager for each test, and tearDown logs out with clear.
 */
package com.ralreno.oncon.api.core.im.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralreno.oncon.LocalXmpp;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener.ERRORCODE;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * ConnectionManager against the prosody that tools/prosody-ctl.sh runs (users alice and bob).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * Statuses arrive on other threads; next() waits up to ten seconds for each, so a missing
     * status fails the test rather than hanging it.
     */
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<String>();
    private ConnectionManager cm;

    @Before
    public void setUp() throws Exception {
        LocalXmpp.pointAppHere();
        // a new manager for this test's application
        Field instance = ConnectionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing first drops listeners left from an earlier test, so statuses and send or
        // receive callbacks come only from this one.
        ListenerManager.getInstance().clear();
        ListenerManager.getInstance().getmConnectionListeners().add((status, reason) ->
                statuses.add(status == 1 ? "1:" + reason : String.valueOf(status)));
        cm = ConnectionManager.getInstance();
    }

    @After
    public void tearDown() {
        cm.logout(true, null);
    }

    @Test
    public void loginReportsConnectingThenLoggedInAndFailsMessagesLeftSending() throws Exception {
        SIXmppMessage sending = new SIXmppMessage();
        sending.to = "bob";
        sending.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
        // A draft in bob's thread stands for a message left sending when the app last stopped.
        IMDataDB.getInstance().insertMessage("bob", sending);
        List<SIXmppMessage> failed = new ArrayList<SIXmppMessage>();
        ListenerManager.getInstance().getmSendMessageListeners().add(new SIXmppSendMessageListener() {
            public void statusChanged(SIXmppMessage message, String statusName, String statusInfo) {
            }

            public void statusChanged(List<SIXmppMessage> messages) {
                failed.addAll(messages);
            }
        });
        Result result = new Result();
        cm.login(account("alice", "alicepw"), result);

        assertEquals("2", next());
        assertEquals("0", next());
        // await returns false on timeout, so this checks both that the callback fired and that it
        // was a success.
        assertTrue(result.await() && result.ok);
        assertTrue(cm.isConnected());
        // Login marks the draft as STATUS_ERROR in the database and hands it, once, to the list
        // form of statusChanged.
        assertEquals(SIXmppMessage.SendStatus.STATUS_ERROR, IMDataDB.getInstance().queryAllMessageOfThread("bob", 10).get(0).status);
        assertEquals(1, failed.size());
    }

    @Test
    public void wrongPasswordReportsErrorWithReason() throws Exception {
        Result result = new Result();
        cm.login(account("bob", "wrong"), result);

        assertEquals("2", next());
        String error = next();
        // The reason after "1:" carries the server's authentication failure, here not-authorized.
        assertTrue(error, error.startsWith("1:") && error.contains("not-authorized"));
        assertFalse(cm.isConnected());
        assertFalse(result.ok);
    }

    @Test
    public void missingSettingsOrAccountAreReported() throws Exception {
        SIXmppAccout.host = "";
        Result noHost = new Result();
        cm.login(account("alice", "alicepw"), noHost);
        // An empty host is reported through the listener's error code, HOST_MISSINFO.
        assertEquals(ERRORCODE.HOST_MISSINFO, noHost.code);

        SIXmppAccout.host = LocalXmpp.HOST;
        Result noPassword = new Result();
        cm.login(account("alice", ""), noPassword);
        assertEquals(ERRORCODE.ACCOUNT_MISSINFO, noPassword.code);
        // An empty password gives ACCOUNT_MISSINFO and an error status with an empty reason.
        assertEquals("1:", next());

        SIXmppAccout.domain = "";
        // An empty domain throws from login itself instead of reporting through the listener.
        assertThrows(IllegalStateException.class, () -> cm.login(account("alice", "alicepw"), null));
        // the failed attempt is over: the next one logs in
        SIXmppAccout.domain = LocalXmpp.DOMAIN;
        Result result = new Result();
        cm.login(account("alice", "alicepw"), result);
        assertEquals("2", next());
        assertTrue(result.ok && cm.isConnected());
    }

    @Test
    public void chatMessageFromAnotherUserReachesTheReceiveListeners() throws Exception {
        BlockingQueue<SIXmppMessage> received = new LinkedBlockingQueue<SIXmppMessage>();
        ListenerManager.getInstance().getmReceiveMessageListeners().add(new SIXmppReceiveMessageListener() {
            public void receiveMessage(String from, SIXmppMessage message) {
                received.add(message);
            }

            public void viewMessage(String from, ArrayList<SIXmppMessage> messages) {
            }
        });
        cm.login(account("bob", "bobpw"), null);
        XMPPTCPConnection alice = LocalXmpp.peer("alice", "alicepw", "peer");
        String text = "m1_extmsg@@@ralreno-oncon@@@v1.0|||msgtype=TYPE_176|||title=hi";
        // A chat message to bob's bare JID, with an extended body whose msgtype is TYPE_176.
        Message message = new Message(JidCreate.entityBareFrom("bob@" + LocalXmpp.DOMAIN), text);
        message.setType(Message.Type.chat);
        alice.sendStanza(message);

        SIXmppMessage got = received.poll(10, TimeUnit.SECONDS);
        alice.disconnect();
        assertNotNull(got);
        // The sender arrives as the username alone, the content type is parsed from the msgtype
        // field, and the message is stored in alice's thread.
        assertEquals("alice", got.from);
        assertEquals(text, got.textContent);
        assertEquals(SIXmppMessage.ContentType.TYPE_176, got.contentType);
        assertEquals(text, IMDataDB.getInstance().queryAllMessageOfThread("alice", 10).get(0).textContent);
    }

    @Test
    public void wakeupHeartBeatReconnectsADroppedConnection() throws Exception {
        cm.login(account("alice", "alicepw"), null);
        assertEquals("2", next());
        assertEquals("0", next());
        // a login elsewhere with the same resource makes the server drop this one
        LocalXmpp.peer("alice", "alicepw", "android").disconnect();
        assertTrue(next().startsWith("1:"));
        assertFalse(cm.isConnected());

        // wakeupHeartBeat finds the connection down and logs alice in again, with the same "2"
        // then "0" sequence.
        cm.wakeupHeartBeat();
        assertEquals("2", next());
        assertEquals("0", next());
        assertTrue(cm.isConnected());
    }

    @Test
    public void heartBeatForAnotherAccountClosesTheOldConnection() throws Exception {
        cm.login(account("alice", "alicepw"), null);
        assertEquals("2", next());
        assertEquals("0", next());
        Field connection = ConnectionManager.class.getDeclaredField("mConnection");
        connection.setAccessible(true);
        // Keeps the first connection, to check that switching accounts closes it.
        XMPPTCPConnection old = (XMPPTCPConnection) connection.get(cm);

        // startHeartBeat with a different account closes alice's connection, then logs bob in with
        // the usual statuses.
        cm.startHeartBeat(account("bob", "bobpw"));
        assertFalse(old.isConnected());
        assertEquals("2", next());
        assertEquals("0", next());
        assertEquals("bob", cm.getUsername());
    }

    @Test
    public void logoutWithClearClosesTheDatabaseAndTheConnection() throws Exception {
        cm.login(account("alice", "alicepw"), null);
        SQLiteDatabase db = IMDataDB.getInstance().getWritableDatabase();
        Result result = new Result();
        cm.logout(true, result);

        assertTrue(result.ok);
        assertFalse(cm.isConnected());
        assertFalse(db.isOpen());
        // Logout with clear empties the username and closes the IM database handle opened earlier.
        assertEquals("", cm.getUsername());
    }

    @Test
    public void networkBroadcastsWakeTheHeartBeatOrReportTheLoss() throws Exception {
        cm.login(account("alice", "alicepw"), null);
        assertEquals("2", next());
        assertEquals("0", next());
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network, the broadcast makes the manager report the loss as "1:" with an
        // empty reason.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:", next());

        // the heartbeat finds the connection alive and reports it logged in again
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", next());
    }

    @Test
    public void conflictFlagAndReconnectBackOff() {
        cm.setConflict(true);
        assertTrue(cm.isConflict());
        cm.setConflict(false);
        assertFalse(cm.isConflict());

        // Pairs of reconnect count and expected delay in ms. Counts 0 and 3 give 5000, 4 and 5
        // give 10000, 6 and 10 give 60000, and 11 gives 300000, so the steps lie between 3 and 4,
        // 5 and 6, and 10 and 11.
        int[][] delays = {{0, 5000}, {3, 5000}, {4, 10000}, {5, 10000}, {6, 60000}, {10, 60000}, {11, 300000}};
        for (int[] d : delays) {
            cm.connTimes = d[0];
            // connTimes is set directly, so timeDelay is checked on the count alone, with no
            // reconnect attempted.
            assertEquals("after " + d[0] + " reconnects", d[1], cm.timeDelay());
        }
    }

    private String next() throws InterruptedException {
        String status = statuses.poll(10, TimeUnit.SECONDS);
        assertNotNull("no status change", status);
        return status;
    }

    private static SIXmppAccout account(String username, String password) {
        SIXmppAccout account = new SIXmppAccout();
        // Every account uses resource "android", the one the peer in the reconnect test takes
        // over.
        account.setAccoutInfo(username, password, "android");
        return account;
    }

    /**
     * Serves as both login and logout listener; the latch opens on the first callback of either
     * kind.
     */
    private static class Result implements IMLoginListener, IMLogoutListener {
        private final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        /**
         * volatile because the callbacks may run on another thread while the test thread reads
         * these fields.
         */
        volatile boolean ok;
        volatile ERRORCODE code;

        public void onSuccess() {
            ok = true;
            done.countDown();
        }

        public void onError(ERRORCODE code, String msg) {
            this.code = code;
            done.countDown();
        }

        boolean await() throws InterruptedException {
            return done.await(10, TimeUnit.SECONDS);
        }
    }
}
