/*
 * Drives the IM receive path: after login, the bob peer sends ext-format chat stanzas, and each
 * msgtype must reach its own branch in ImDataManager. The send helper builds the message body, and
 * each test waits for that branch's visible effect. That effect may be speech, a stored row, a
 * notification, a dialog, a started activity, a synced data kind or a toast. The table test runs
 * its rows in order, and the order matters because the TEXT and REPEAL rows share one stanza id.
 * The static helpers at the end read the newest alert dialog and the posted notifications.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.widget.TextView;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AccountIllegalActivity;
import com.ralreno.oncon.app.im.util.ImMessageHelper;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.widget.PopupDialog;

import com.ralreno.oncon.ImSessionRule;
import com.ralreno.oncon.LocalXmpp;
import com.ralreno.oncon.activity.Await;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import unnamed.DataSync;

/**
 * The receive path: bob sends alice, logged in through ImCoreManager, ext messages as the app
 * writes them, and each takes its branch in ImDataManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ImReceiveTest {

    @Rule
    public ImSessionRule im = new ImSessionRule();
    /**
     * The peer connection opened after login in setUp and disconnected in tearDown, so each test
     * has a sender.
     */
    private XMPPTCPConnection bob;

    @Before
    public void setUp() throws Exception {
        im.login();
        bob = LocalXmpp.peer("bob", "bobpw", "jb");
    }

    @After
    public void tearDown() {
        bob.disconnect();
    }

    /**
     * The body is the ext-message prefix, then msgtype, then the caller's fields, each given as
     * "|||key=value"; the caller picks the stanza id so a later REPEAL can name an earlier
     * message.
     */
    private void send(String id, String msgtype, String fields) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom("alice@" + LocalXmpp.DOMAIN),
                "m1_extmsg@@@ralreno-oncon@@@v1.0|||msgtype=" + msgtype + fields);
        m.setType(Message.Type.chat);
        m.setStanzaId(id);
        bob.sendStanza(m);
    }

    @Test
    public void textFromAnotherUserIsStoredNotifiedAndSpoken() throws Exception {
        ImDataManager data = ImDataManager.getInstance();
        List<String> changed = new ArrayList<String>();
        List<String> messages = new ArrayList<String>();
        data.addDataChangeListener(from -> changed.add(from));
        data.addMessageListener((from, message) -> messages.add(from + ":" + message.contentType));
        // Calling onInit with SUCCESS readies the shadowed text-to-speech, without which the
        // player would have nothing to speak through.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        send("t1", "TYPE_WEBPAGE2", "|||text=hello alice");
        Await.until(() -> "hello alice".equals(tts.getLastSpokenText()));
        // The message is both at the head of bob's in-memory thread and the latest stored row.
        assertEquals("t1", data.getThreadMap().get("bob").getFirstMessage().id);
        assertEquals("t1", IMDataDB.getInstance().queryLatestMessage("bob").id);
        assertEquals("bob", changed.get(0));
        // waiting for the next message, the player holds no wake lock
        Await.until(() -> data.soundTextPlayer.getState() == Thread.State.WAITING);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // the message listeners hear of announcements (TYPE_176) alone
        send("t2", "TYPE_176", "|||title=notice");
        // Only one listener call is expected because the earlier TYPE_WEBPAGE2 message did not
        // reach the message listeners.
        Await.until(() -> messages.size() == 1);
        assertEquals("bob:" + SIXmppMessage.ContentType.TYPE_176, messages.get(0));
    }

    @Test
    public void eachKindTakesItsBranch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        // The onloc rule and version 1 of the team kind are what the APP_NOTI and TEAM branches
        // fetch.
        im.server.state.put("onloc", new JSONObject().put("loc_rule_get", "rule"))
                .put("data", new JSONObject().put("team", new JSONObject().put("version", "1").put("data", "team one")));
        // later is one day ahead, used as the loginTime of the TYPE_LOGOUT row.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        // this session logged in an hour ago; the other device a minute ago
        SharedPreferences settings = app.getSharedPreferences(AppSettings.NAME, 0);
        // The stored login_time is moved back 3600000 ms, so the other device's events (earlier is
        // 60000 ms back) fall after this session's login.
        Await.until(() -> settings.contains("login_time"));
        settings.edit().putString("login_time", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
                .format(new Date(System.currentTimeMillis() - 3600000L))).commit();
        String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 60000L));
        // This device's resource goes in acceptRes, so the logout row is addressed to this
        // session.
        String res = ImMessageHelper.getResource(app);
        // Each row is a msgtype, its fields and the condition that shows its branch ran; the
        // REPEAL row recalls the TEXT row's message, so those two must stay in this order.
        Object[][] rows = {
            {"TYPE_SYSTEM", "|||type=15|||subtype=2|||text=bob joined", (BooleanSupplier) () -> notified("bob joined")
                    && !ImDataManager.getInstance().getThreadMap().containsKey("bob")},
            {"TYPE_TEXT", "|||text=to recall", (BooleanSupplier) () -> ImDataManager.getInstance().getThreadMap().containsKey("bob")},
            {"TYPE_REPEAL", "", (BooleanSupplier) () -> ImDataManager.getInstance().getThreadMap().get("bob").getFirstMessage().contentType
                    == SIXmppMessage.ContentType.TYPE_REPEAL
                    && IMDataDB.getInstance().queryMessage("bob", "r1").contentType == SIXmppMessage.ContentType.TYPE_REPEAL},
            {"TYPE_LOGIN", "|||username=alice|||devUUID=other|||devGID=1|||optime=" + earlier,
                    (BooleanSupplier) () -> alertShows(app.getString(R.string.login_elsewhere))},
            {"TYPE_LOGOUT", "|||loginTime=" + later + "|||ip=10.1.1.1|||dtype=pc|||res=other|||acceptAppId=" + app.getPackageName()
                    + "|||acceptRes=" + res, (BooleanSupplier) () -> alertShows(app.getString(R.string.login_state_other, later, "10.1.1.1", "pc"))},
            {"TYPE_41", "|||res=other|||optime=" + (System.currentTimeMillis() + 60000),
                    (BooleanSupplier) () -> alertShows(app.getString(R.string.login_state_pwd_changed))},
            {"Type_174", "|||content=checked|||actionList=[]", (BooleanSupplier) () -> {
                // The account-check branch stores the content in AppConstants.accountIllegalData
                // and starts AccountIllegalActivity; peek leaves the intent queued.
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(AccountIllegalActivity.class.getName())
                        && "checked".equals(AppConstants.accountIllegalData.content);
            }},
            {"TYPE_TEAM", "|||type=32|||subtype=1|||content=" + base64("{\"title\":\"new team\"}"), (BooleanSupplier) () ->
                    ShadowDialog.getLatestDialog() instanceof PopupDialog && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_title))
                            .getText().toString().equals("new team") && "team one".equals(DataSync.getData("team"))},
            {"TYPE_APP_NOTI", "|||text=from the platform|||codeid=000310010000", (BooleanSupplier) () -> notified("from the platform")},
            {"TYPE_FRIENDCIRCLE_NOTI", "|||post_id=p1|||post_content=" + base64("{\"content\":\"hi\"}"), (BooleanSupplier) () ->
                    "p1".equals(app.getSharedPreferences("friend_circle", 0).getString("last_post", ""))
                            && app.getSharedPreferences("posts", 0).getString("p1", "").contains("hi")},
            {"TYPE_POPUP", "|||body=look here", (BooleanSupplier) () -> "look here".equals(ShadowToast.getTextOfLatestToast())},
        };
        // TEXT and REPEAL both use id r1 so the recall hits that message; every other row takes a
        // distinct id m0, m1 and so on.
        int n = 0;
        for (Object[] row : rows) {
            send(row[0].equals("TYPE_TEXT") || row[0].equals("TYPE_REPEAL") ? "r1" : "m" + n++, (String) row[0], (String) row[1]);
            try {
                Await.until((BooleanSupplier) row[2]);
            } catch (AssertionError e) {
                // The failure is wrapped with the row's msgtype, so a timeout names the branch
                // that did not run.
                throw new AssertionError(row[0] + " did not take its branch", e);
            }
        }
        // The APP_NOTI notification is titled with the rec_new_loc_rule string.
        assertEquals(app.getString(R.string.rec_new_loc_rule), notification("from the platform").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aClearedSessionCanBeMarkedUnreadAndTakeARepeal() throws Exception {
        ImDataManager data = ImDataManager.getInstance();
        send("c1", "TYPE_TEXT", "|||text=to clear");
        Await.until(() -> data.getThreadMap().containsKey("bob"));
        // After the thread's messages are cleared and it is marked unread, a REPEAL for the
        // cleared id must still be handled and reach the change listeners.
        data.clearThreadMessages("bob");
        data.markThreadUnread("bob");
        List<String> changed = new ArrayList<String>();
        data.addDataChangeListener(from -> changed.add(from));
        send("c1", "TYPE_REPEAL", "");
        Await.until(() -> !changed.isEmpty());
    }

    private static String base64(String text) {
        // NO_WRAP keeps the encoded value on one line inside the "|||"-separated body.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private static boolean alertShows(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // This matches only when the newest alert is showing with exactly this message; an older
        // dialog behind it is not checked.
        return d != null && d.isShowing() && text.equals(shadowOf(d).getMessage().toString());
    }

    private static boolean notified(String text) {
        return notification(text) != null;
    }

    /**
     * Returns the first posted notification whose EXTRA_TEXT equals the text, or null;
     * String.valueOf turns a missing text into "null", which the test texts never equal.
     */
    private static Notification notification(String text) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }
}
