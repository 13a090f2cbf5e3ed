/*
 * Exercises ImDataManager's group search, the sessions and messages stored from a peer's chat
 * stanzas, and ImCoreManager's export URL rules and ignored-number check. The first test logs in,
 * adds and removes a group, has the bob peer send three messages, then checks paging, unread
 * marking, deletion and clearing. The second syncs a settings kind that holds a msg_export URL
 * template and checks which URLs count as export URLs and the page that message search opens.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralreno.oncon.ImSessionRule;
import com.ralreno.oncon.LocalXmpp;
import com.ralreno.oncon.activity.Await;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.List;

import unnamed.DataSync;

/** Group info, sessions and stored messages; the export/search page rules and ignored numbers. */
@RunWith(RobolectricTestRunner.class)
public class ImHistoryTest {

    @Rule
    public ImSessionRule im = new ImSessionRule();

    @Test
    public void groupsSessionsAndMessages() throws Exception {
        im.login();
        ImDataManager data = ImDataManager.getInstance();

        GroupChatInfo group = new GroupChatInfo();
        group.groupid = "g9";
        group.name = "Design Team";
        data.addGroupInfo(group);
        // The lower-case query "design" finds the group named "Design Team", so the name search
        // ignores case.
        assertEquals("g9", data.searchGroups("design").get(0).groupid);
        data.removeGroupInfo("g9");
        assertTrue(data.searchGroups("design").isEmpty());

        XMPPTCPConnection bob = LocalXmpp.peer("bob", "bobpw", "history");
        for (String text : new String[]{"one", "two", "three"}) {
            Message stanza = new Message(JidCreate.entityBareFrom("alice@im.test"), Message.Type.chat);
            stanza.setBody(text);
            bob.sendStanza(stanza);
            // Spacing the sends 50 ms apart keeps their stored order the same as the send order,
            // which the page checks below rely on.
            Thread.sleep(50);
        }
        Await.until(() -> data.getMessageCount("bob") == 3);
        bob.disconnect();
        assertTrue(data.getThreadMap().containsKey("bob"));
        // With three messages and a page size of 2, page 1 holds the newest two, oldest first
        // ("two", "three"), and page 2 holds the rest ("one").
        List<SIXmppMessage> page = data.getMessagesByLimit("bob", 1, 2, null);
        assertEquals("two", page.get(0).textContent);
        assertEquals("three", page.get(1).textContent);
        assertEquals("one", data.getMessagesByLimit("bob", 2, 2, null).get(0).textContent);

        data.markThreadUnread("bob");
        // Marking the thread unread sets newMsgFlag to "1" on its latest message, "three".
        assertEquals("1", data.getMessageById("bob", page.get(1).id).newMsgFlag);
        data.deleteMessage("bob", page.get(0).id);
        assertEquals(2, data.getMessageCount("bob"));
        data.clearAllThreads();
        assertTrue(data.getThreadMap().isEmpty());
        // Clearing the threads empties the in-memory map only; the two stored messages are still
        // counted.
        assertEquals(2, data.getMessageCount("bob"));
    }

    @Test
    public void exportUrlRulesAndIgnoredNumbers() throws Exception {
        assertFalse(ImCoreManager.isMsgExportSet());
        // The export template has {0} and {1} slots; the settings data is a JSON string inside the
        // kind's data field.
        im.server.state.put("data", new JSONObject().put("settings", new JSONObject().put("version", "1")
                .put("data", new JSONObject().put("msg_export", "http://127.0.0.1/export?u={0}&t={1}").toString())));
        assertTrue(DataSync.sync("settings"));
        assertTrue(ImCoreManager.isMsgExportSet());
        // An export URL must share the template's path and carry a query; the bare path and a
        // different path with a query both fail.
        assertTrue(ImCoreManager.isExportUrl("http://127.0.0.1/export?u=x"));
        assertFalse(ImCoreManager.isExportUrl("http://127.0.0.1/export"));
        assertFalse(ImCoreManager.isExportUrl("http://127.0.0.1/other?u=x"));

        Activity chat = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Search fills {0} with the thread id "abc" and {1} with 1 for a P2P thread, giving the
        // URL the started page receives.
        ImCoreManager.openSearchMessages(chat, "abc", SIXmppThreadInfo.Type.P2P);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertNotNull(page);
        assertEquals("http://127.0.0.1/export?u=abc&t=1", page.getStringExtra("url"));

        // Neither an empty string nor a plain account id counts as an ignored number.
        assertFalse(ImCoreManager.isIgnoredNumber(""));
        assertFalse(ImCoreManager.isIgnoredNumber("bob"));
    }
}
