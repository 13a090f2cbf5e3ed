/*
 * Checks ImCoreManager's send paths by having the bob peer listen for every message stanza while
 * alice, logged in, sends to the g1 room and to bob. The peer joins the room before login, so the
 * room's messages reach it. A receive listener records the ids alice hears back. Each sent message
 * is then matched to the stanza bob got by its id. The test finishes by recalling the file message
 * and checking the recall on the wire, in the database and in the session.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.ImSessionRule;
import com.ralreno.oncon.LocalXmpp;
import com.ralreno.oncon.activity.Await;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sending text, file, live-share and a zipped folder, and recalling a sent message, to bob. */
@RunWith(RobolectricTestRunner.class)
public class ImSendTest {

    @Rule
    public ImSessionRule im = new ImSessionRule();

    /**
     * Waits until a stanza with this id arrives, then returns the first such one; repeats of the
     * same id are not told apart.
     */
    private static Message received(List<Message> got, String id) throws InterruptedException {
        Await.until(() -> got.stream().anyMatch(m -> id.equals(m.getStanzaId())));
        return got.stream().filter(m -> id.equals(m.getStanzaId())).findFirst().get();
    }

    @Test
    public void sendsEachKindAndRecalls() throws Exception {
        XMPPTCPConnection bob = LocalXmpp.peer("bob", "bobpw", "send");
        // Smack's listener thread adds while the test thread streams, so a copy-on-write list
        // avoids concurrent modification.
        List<Message> got = new CopyOnWriteArrayList<>();
        bob.addAsyncStanzaListener(s -> got.add((Message) s), StanzaTypeFilter.MESSAGE);
        MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom("g1@conference.im.test"));
        room.join(Resourcepart.from("bob"));
        try {
            im.login();
            ImCoreManager core = ImCoreManager.getInstance();
            List<String> back = new CopyOnWriteArrayList<>();
            // Records the id of every message alice receives, including the room echoing alice's
            // own sends.
            ListenerManager.getInstance().getmReceiveMessageListeners().add(new SIXmppReceiveMessageListener() {
                public void receiveMessage(String from, SIXmppMessage message) {
                    back.add(message.id);
                }

                public void viewMessage(String from, ArrayList<SIXmppMessage> messages) {
                }
            });

            SIXmppMessage text = core.sendTextMessage("g1", "hello room");
            // The message returned already has STATUS_SENT, so the send completes before the call
            // returns.
            assertEquals(SIXmppMessage.SendStatus.STATUS_SENT, text.status);
            Message stanza = received(got, text.id);
            assertEquals(Message.Type.groupchat, stanza.getType());
            assertEquals("hello room", stanza.getBody());

            SIXmppMessage live = core.sendLiveShareMessage("g1", "live-7");
            assertTrue(received(got, live.id).getBody().contains("content=live-7"));
            assertTrue(ImDataManager.getInstance().getThreadMap().containsKey("g1"));

            // the room hands each message back to its sender: it still reaches the receive listeners,
            // but the room's thread keeps one row per id and counts only bob's message as new
            Message fromBob = room.createMessage();
            fromBob.setBody("hi all");
            room.sendMessage(fromBob);
            Await.until(() -> back.containsAll(List.of(text.id, live.id, fromBob.getStanzaId())));
            assertEquals(3, IMDataDB.getInstance().queryMessageCount("g1"));
            assertEquals(SIXmppMessage.SourceType.SEND_MESSAGE, IMDataDB.getInstance().queryMessage("g1", text.id).sourceType);
            assertEquals(1, IMDataDB.getInstance().queryAllThreads().stream().filter(t -> t.username.equals("g1")).findFirst().get().newmsgcount);

            File file = File.createTempFile("note", ".txt");
            Files.write(file.toPath(), "file body".getBytes());
            SIXmppMessage sent = core.sendFileMessage("bob", file.getPath(), SIXmppThreadInfo.Type.P2P);
            String body = received(got, sent.id).getBody();
            // The file_url field is read to the end of the body; 9 is the length of "file_url=".
            String url = body.substring(body.indexOf("file_url=") + 9);
            assertTrue(url, url.startsWith(im.server.url() + "file/"));
            // Reading the file back from the server's file path confirms the upload stored these
            // bytes.
            try (InputStream in = new URL(url).openStream()) {
                assertEquals("file body", new String(in.readAllBytes()));
            }

            File folder = Files.createTempDirectory("logs").toFile();
            Files.write(new File(folder, "a.log").toPath(), "x".getBytes());
            core.sendFolderZip(org.robolectric.RuntimeEnvironment.getApplication(), "bob", folder.getPath(), SIXmppThreadInfo.Type.P2P);
            // The zip is sent in the background, so the test waits for any body holding a
            // ".zip|||" field and not for a known id.
            Await.until(() -> got.stream().anyMatch(m -> m.getBody() != null && m.getBody().contains(".zip|||")));

            // a recall, from bob's chat screen, goes out under the recalled message's id and marks it recalled here
            ChatSession session = new ChatSession("bob", "bob", new ArrayList<>(List.of(sent)), ChatSession.ChatType.P2P);
            ImDataManager.getInstance().addThread("bob", session);
            ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class).setup();
            // Clearing first makes the wait below match the recall stanza, which reuses the file
            // message's id, and not the original.
            got.clear();
            ImDataManager.getInstance().repealMessage("bob", sent.id, false);
            assertTrue(received(got, sent.id).getBody().contains("msgtype=TYPE_REPEAL"));
            assertEquals(SIXmppMessage.ContentType.TYPE_REPEAL, IMDataDB.getInstance().queryMessage("bob", sent.id).contentType);
            assertEquals(SIXmppMessage.ContentType.TYPE_REPEAL, session.getFirstMessage().contentType);
            screen.destroy();
        } finally {
            bob.disconnect();
        }
    }
}
