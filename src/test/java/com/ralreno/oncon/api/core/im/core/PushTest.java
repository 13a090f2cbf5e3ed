/*
 * Exercises vendor push through the app's IM login. Each test picks a manufacturer with
 * ShadowBuild, sets that vendor's ids in IMConfig and logs alice in, then reads the app id and
 * token back from what the peer receives. setUp clears the ConnectionManager singleton and
 * ThirdIMCore's started and push fields, so every test starts push registration afresh. tearDown
 * logs out with clear and closes the peer. The last test instead feeds vendor broadcasts to the
 * app and checks the activities they start.
 */
package com.ralreno.oncon.api.core.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.ralreno.oncon.ImSessionRule;
import com.ralreno.oncon.LocalXmpp;
import com.ralreno.oncon.activity.Await;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.EmailNotificationContent;

/**
 * Vendor push on a phone of each vendor. A token counts as registered when alice's other resource,
 * logged in to the local prosody, sees the push extension on the presence her app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public ImSessionRule im = new ImSessionRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final IMConfig config = IMConfig.getInstance();
    /**
     * Filled from the peer's listener thread with each push extension it sees. Tests take from it
     * with a timeout, and an empty poll means nothing was registered.
     */
    private final BlockingQueue<StandardExtensionElement> pushes = new LinkedBlockingQueue<StandardExtensionElement>();
    private XMPPTCPConnection peer;

    @Before
    public void setUp() throws Exception {
        LocalXmpp.pointAppHere();
        ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ThirdIMCore.class, "started", false);
        ReflectionHelpers.setStaticField(ThirdIMCore.class, "push", null);
        // The peer uses resource "push-peer", unlike the app's "push", so both sessions stay open;
        // a second login with one resource drops the first, as ConnectionManagerTest shows.
        peer = LocalXmpp.peer("alice", "alicepw", "push-peer");
        peer.addAsyncStanzaListener(p -> pushes.add(p.getExtension("push", "urn:xmpp:push")),
                new StanzaExtensionFilter("push", "urn:xmpp:push"));
    }

    @After
    public void tearDown() {
        ConnectionManager.getInstance().logout(true, null);
        peer.disconnect();
    }

    @Test
    public void huaweiTokenIsRegisteredButAnEmptyOneIsNot() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        config.HUAWEI_APPID = "hw-1";
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28); // HMS gives "" before EMUI 10
        login();
        // Three seconds without a push extension show that the empty token is not sent.
        assertNull(pushes.poll(3, TimeUnit.SECONDS));

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // The connectivity broadcast, handled once the main looper is idled, gives the app another
        // chance to fetch a token, now at an SDK level where it is not empty.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hw-1 " + HmsInstanceId.getInstance(app).getToken("hw-1", "HCM"), registered());
    }

    @Test
    public void oppoRegistersOnlyWhenEnabled() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        config.OPPO_APPID = "";
        login();
        // An empty OPPO app id turns vendor push off, and no register id is created.
        assertFalse(ThirdIMCore.enableThridPush(app));
        assertNull(HeytapPushManager.getRegisterID());

        config.OPPO_APPID = "op-1";
        config.OPPO_APPKEY = "key";
        config.OPPO_APPSECRET = "secret";
        // ThirdIMCore keeps its state from the first login, so this second login with the ids set
        // must still register.
        login(); // as at a reconnect
        assertEquals("op-1 " + HeytapPushManager.getRegisterID(), registered());
    }

    @Test
    public void vivoRegistersOnlyWhenEnabled() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        config.VIVO_APPID = "";
        login();
        assertFalse(ThirdIMCore.enableThridPush(app));
        assertNull(PushClient.getInstance(app).getRegId());

        config.VIVO_APPID = "vi-1";
        login();
        assertEquals("vi-1 " + PushClient.getInstance(app).getRegId(), registered());
    }

    @Test
    public void xiaomiRegisterResultRegistersItsId() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        config.XIAOMI_APPID = "mi-1";
        config.XIAOMI_APPKEY = "key";
        login();
        // The register result is delivered on the main looper, which must be idled before the id
        // can be sent.
        shadowOf(Looper.getMainLooper()).idle();
        String registered = registered();
        // The Xiaomi id checked is 36 lowercase hex digits and dashes after the app id, the shape
        // of a UUID string.
        assertTrue(registered, registered.matches("mi-1 [0-9a-f-]{36}"));
    }

    @Test
    public void anArrivalWakesTheImAndATapOpensTheLoadingClassWithTheMessage() throws Exception {
        im.login(); // registers the app's push listener
        // Dropping the underlying connection by hand leaves the manager disconnected, so the push
        // arrival is what must bring it back.
        XMPPTCPConnection connection = ReflectionHelpers.getField(ConnectionManager.getInstance(), "mConnection");
        connection.disconnect();
        MiPushMessage call = new MiPushMessage();
        call.content = push("m2", "TYPE_180|||caller=bob|||confId=c1");
        call.notified = true;
        // A MESSAGE_ARRIVED broadcast for a notified call push must wake the IM and reconnect it.
        app.sendBroadcast(mi("com.xiaomi.mipush.MESSAGE_ARRIVED", call));
        Await.until(() -> ConnectionManager.getInstance().isConnected());

        // The vivo broadcast carries a mail popup. Two Xiaomi taps follow, the call and a plain
        // text message, and each starts an activity.
        app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                .putExtra("skip_content", push("m1", "TYPE_POPUP|||body=mail")));
        app.sendBroadcast(mi("com.xiaomi.mipush.RECEIVE_MESSAGE", call));
        MiPushMessage text = new MiPushMessage();
        text.content = "{\"id\":\"m3\",\"from\":\"bob\",\"body\":\"hello\"}";
        text.notified = true;
        app.sendBroadcast(mi("com.xiaomi.mipush.RECEIVE_MESSAGE", text));
        shadowOf(Looper.getMainLooper()).idle();

        // the latest first
        assertEquals("hello", ((SIXmppMessage) shadowOf(app).getNextStartedActivity().getSerializableExtra("msg")).textContent);
        Intent failed = shadowOf(app).getNextStartedActivity();
        // A tapped call push starts an activity carrying the message id, the caller and the
        // conference id taken from the body fields.
        assertEquals("m2 bob c1", failed.getStringExtra("SIXmppMessageId") + " " + failed.getStringExtra("caller")
                + " " + failed.getStringExtra("confId"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), mail.getComponent().getClassName());
        // A mail popup goes through LoadingActivity, with its body parsed into an
        // EmailNotificationContent under ext49Msg.
        assertEquals("mail", ((EmailNotificationContent) mail.getSerializableExtra("ext49Msg")).getBody());
    }

    private static String push(String id, String fields) {
        // Builds the JSON payload a vendor delivers: the id, sender bob, and a body with the
        // extended-message head followed by msgtype and the given fields.
        return "{\"id\":\"" + id + "\",\"from\":\"bob\",\"body\":\"m1_extmsg" + OnconIMMessage.HEAD_SUFFIX
                + "|||msgtype=" + fields + "\"}";
    }

    private Intent mi(String action, MiPushMessage message) {
        // Addressed to the app's own package, so the broadcast reaches the app's receiver with the
        // message under the Xiaomi EXTRA key.
        return new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.EXTRA, message);
    }

    private static void login() {
        SIXmppAccout account = new SIXmppAccout();
        // Resource "push" is the app's own. login gets no listener, so tests wait on the peer's
        // queue instead.
        account.setAccoutInfo("alice", "alicepw", "push");
        ConnectionManager.getInstance().login(account, null);
    }

    /** The app id and token of the next push extension alice's app sends. */
    private String registered() throws InterruptedException {
        // Allows ten seconds for the app to send its push extension; null when none comes, which
        // no expected "appid token" string can equal.
        StandardExtensionElement push = pushes.poll(10, TimeUnit.SECONDS);
        return push == null ? null : push.getAttributeValue("appid") + " " + push.getAttributeValue("token");
    }
}
