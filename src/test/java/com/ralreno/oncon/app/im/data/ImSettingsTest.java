/*
 * Sets a no-disturb entry and a pin through ImDataManager, checks that both are written to the
 * server state under the alice account, then edits that state and syncs to see the server's values
 * replace the local ones. Server no-disturb keys are the chat type, an underscore, then the id, as
 * in GROUP_g2 or ALL_.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.ImSessionRule;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No-disturb and pin settings set at the backend stand-in, synced from it and queried. */
@RunWith(RobolectricTestRunner.class)
public class ImSettingsTest {

    @Rule
    public ImSessionRule im = new ImSessionRule();

    @Test
    public void setsSyncsAndQueries() throws Exception {
        im.login();
        ImDataManager data = ImDataManager.getInstance();

        ChatNodisturb group = new ChatNodisturb();
        group.id = "g2";
        group.type = SIXmppThreadInfo.Type.GROUP;
        // A GROUP entry counts for group queries and the generic query, but not for a P2P query on
        // the same id.
        assertTrue(data.setNodisturb(group).isSuccess());
        assertTrue(data.isGroupNodisturb("g2"));
        assertTrue(data.isNoDisturb("g2", SIXmppThreadInfo.Type.GROUP));
        assertFalse(data.isP2PNodisturb("g2"));
        JSONObject mine = im.server.state.getJSONObject("nodisturb").getJSONObject("alice");
        assertEquals("g2", mine.getJSONObject("GROUP_g2").getString("id"));

        // the whole day muted, set on another device: the sync brings it and drops g2
        mine.remove("GROUP_g2");
        mine.put("ALL_", new JSONObject().put("id", "").put("chatType", "ALL").put("startTime", "00:00").put("endTime", "23:59"));
        data.syncNodisturb();
        assertFalse(data.isGroupNodisturb("g2"));
        assertEquals("23:59", data.getNodisturb().endTime);
        assertTrue(data.isNoDisturbNow());

        ChatTop top = new ChatTop();
        top.relChatId = "bob";
        assertTrue(data.setTop(top).isSuccess());
        assertTrue(data.isTop("bob"));
        JSONArray pins = im.server.state.getJSONObject("chatTop").getJSONArray("alice");
        assertEquals("bob", pins.getString(0));
        // The same ChatTop with top set to false removes the pin.
        top.top = false;
        assertTrue(data.setTop(top).isSuccess());
        assertFalse(data.isTop("bob"));
        // put changes the server's array in place, adding g3, which the pin sync then brings in.
        pins = im.server.state.getJSONObject("chatTop").getJSONArray("alice").put("g3");
        data.syncChatTop();
        assertTrue(data.isTop("g3"));
    }
}
