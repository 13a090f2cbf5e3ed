/*
 * Runs the logged-in IM session through ImCoreManager under Robolectric, against a local server
 * whose JSON state each test seeds through the ImSessionRule. Each test puts its users, groups,
 * no-disturb entries, pins, data kinds, SMS templates or logins into im.server.state, then logs in
 * or starts a sync. It then reads the results back from shared preferences, ImDataManager,
 * DataSync and the sync database. The post-login sync, polling and the daily data sync run on
 * other threads, so checks wait with Await.until. The After hook stops background sync so the poll
 * thread started by login does not carry into the next test.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.ImSessionRule;
import com.ralreno.oncon.activity.Await;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MessageHelper;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

import unnamed.DataSync;
import unnamed.DatabaseHelper;
import unnamed.SyncManager;

/** The IM session's jobs through ImCoreManager, logged in as alice to the local prosody. */
@RunWith(RobolectricTestRunner.class)
public class ImCoreManagerTest {

    /**
     * JUnit builds a new test instance for each method, so each test gets its own rule, server
     * state and login.
     */
    @Rule
    public ImSessionRule im = new ImSessionRule();

    /**
     * These are the app-wide preferences that login and the post-login sync write to; mode 0 is
     * private mode.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.NAME, 0);

    @After
    public void stopPolling() {
        // Login starts a poll thread; without this it would keep sleeping out its delay and
        // polling after the test has ended.
        ImCoreManager.getInstance().stopBackgroundSync();
    }

    @Test
    public void loginRunsThePostLoginSyncAndFetchesTheSmsTemplateOnceADay() throws Exception {
        // Seeds every kind the post-login sync fetches, read back by the asserts below; the logins
        // entry is a login from another device with an earlier optime, which must not raise a
        // prompt here.
        im.server.state.put("users", new JSONObject("{alice: {version: '3', mobile: '13800000001', name: 'Alice'}}"))
                .put("imGroups", new JSONObject("{g1: {name: 'Team', owners: ['alice'], members: ['bob']}}"))
                .put("nodisturb", new JSONObject("{alice: {P2P_bob: {id: 'bob', chatType: 'P2P', startTime: '', endTime: ''}}}"))
                .put("chatTop", new JSONObject("{alice: ['g1']}"))
                .put("data", new JSONObject("{skin: {version: '1', data: 'blue'}}"))
                .put("smsTemplates", new JSONObject("{'1': {text: 'Join us', href: 'http://join.test/'}}"))
                .put("logins", new JSONObject("{alice: {username: 'alice', devUUID: 'old-phone-uuid', devGID: '1', optime: '2026-01-05 08:00:00'}}"));
        // A set-up activity gives a login prompt a screen to show over, so the null dialog check
        // below means none was raised.
        Robolectric.buildActivity(Activity.class).setup();
        // The level is lowered to INFO only around the login so its informational lines reach
        // ShadowLog for the secret check, and it is restored in finally so later tests see the old
        // level.
        int level = Log.level;
        Log.level = android.util.Log.INFO;
        try {
            im.login();
        } finally {
            Log.level = level;
        }
        // the account code, the login secret, is not written to the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(entry -> entry.msg.contains("alicepw")));
        // The template fetch stores sms_template_time when it finishes; waiting for it means the
        // template has been fetched and stored.
        Await.until(() -> settings.contains("sms_template_time"));
        // another device's login before this one shows no prompt
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals("13800000001", settings.getString("mobile", ""));
        // Login records the app's package name as appId in the server's entry for this account.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                im.server.state.getJSONObject("logins").getJSONObject("alice").getString("appId"));
        assertEquals("Team", ImDataManager.getInstance().getGroupInfo("g1").name);
        assertTrue(ImDataManager.getInstance().isNoDisturb("bob", SIXmppThreadInfo.Type.P2P));
        assertTrue(ImDataManager.getInstance().isTop("g1"));
        assertEquals("blue", DataSync.getData("skin"));
        // The template text and href are joined with a space, and the user's mobile is added as
        // the inviter query: "Join us" + " " + href + "?inviter=" + "13800000001".
        assertEquals("Join us http://join.test/?inviter=13800000001", settings.getString("sms_template", ""));
        // polling has begun and waits out its delay before the first poll
        Thread poll = ReflectionHelpers.getField(ImCoreManager.getInstance(), "pollThread");
        assertEquals(30000L, (long) ReflectionHelpers.getField(poll, "delay"));
        assertEquals(Thread.State.TIMED_WAITING, poll.getState());

        // The server text changes, but a fetch within a day of sms_template_time keeps the stored
        // template.
        im.server.state.getJSONObject("smsTemplates").getJSONObject("1").put("text", "Come");
        ImDataManager.getInstance().updateSmsTemplate();
        assertEquals("Join us http://join.test/?inviter=13800000001", settings.getString("sms_template", ""));
        // Moving the stamp back by 86400000 ms (24 h) makes the next updateSmsTemplate fetch again
        // and store "Come".
        settings.edit().putLong("sms_template_time", System.currentTimeMillis() - 86400000L).commit();
        ImDataManager.getInstance().updateSmsTemplate();
        assertEquals("Come http://join.test/?inviter=13800000001", settings.getString("sms_template", ""));
    }

    @Test
    public void polledEventsSyncTheKindsTheyName() throws Exception {
        // Both kinds start at version 1 and are synced at login; the wait on web_app makes sure
        // that sync has finished before the server changes.
        im.server.state.put("data", new JSONObject("{skin: {version: '1', data: 'blue'}, web_app: {version: '1', data: 'mail'}}"));
        im.login();
        Await.until(() -> "mail".equals(DataSync.getData("web_app")));
        // Both kinds move to version 2, but the queued poll event names only skin.
        im.server.state.put("data", new JSONObject("{skin: {version: '2', data: 'green'}, web_app: {version: '2', data: 'news'}}"))
                .put("polls", new JSONObject("{alice: ['skin']}"));

        // The running poll thread is stopped first so one poller works from the new server state.
        ImCoreManager.getInstance().stopBackgroundSync();
        ImCoreManager.getInstance().startPolling(0); // as the sync does, without its 30 s delay
        Await.until(() -> "green".equals(DataSync.getData("skin")));
        // web_app keeps "mail" though the server has "news": a poll syncs only the kinds its
        // events name.
        assertEquals("mail", DataSync.getData("web_app"));
    }

    @Test
    public void dataSyncRunsOnceADayUnlessForced() throws Exception {
        // DatabaseHelper caches helpers in a static map across tests; clearing it makes this test
        // open sync_alice.db anew.
        ReflectionHelpers.<Map<?, ?>>getStaticField(DatabaseHelper.class, "helpers").clear(); // an earlier test's files
        im.server.state.put("dataRows", new JSONObject("{alice: [{id: 'r1', v: 1}]}"));
        // Creating the data manager starts the daily sync on SyncManager.syncThread; a terminated
        // thread means the first sync is done.
        ImDataManager.getInstance(); // starts the daily sync
        Await.until(() -> SyncManager.syncThread.getState() == Thread.State.TERMINATED);
        assertEquals("[r1]", rows());

        im.server.state.put("dataRows", new JSONObject("{alice: [{id: 'r1', v: 1}, {id: 'r2', v: 2}]}"));
        // An unforced sync on the same day leaves the table alone, so the new row r2 is not
        // fetched until the sync is forced.
        SyncManager.syncNow(false);
        assertEquals("[r1]", rows());
        SyncManager.syncNow(true);
        assertEquals("[r1, r2]", rows());
    }

    @Test
    public void logoutClearsTheStateAndASecondLogoutDoesNothing() throws Exception {
        im.server.state.put("smsTemplates", new JSONObject("{'1': {text: 'Join us', href: 'http://join.test/'}}"));
        im.login();
        Await.until(() -> settings.contains("sms_template_time")); // the post-login sync has ended
        ImDataManager.getInstance().addThread("bob", new ChatSession("bob", "bob", new ArrayList<>(), ChatSession.ChatType.P2P));
        ImCache.getInstance().put("k", "v");
        Thread poll = ReflectionHelpers.getField(ImCoreManager.getInstance(), "pollThread");

        // A null context and false as the second argument, the same call the login-elsewhere
        // prompt makes.
        MessageHelper.logout(null, false); // the app's logout, as its login-elsewhere prompt confirms
        assertFalse(ImDataManager.hasInstance());
        assertTrue(ImCache.getInstance().isEmpty());
        assertTrue(MyApplication.getInstance().getListeners("LISTENER_AppMode").isEmpty());
        assertFalse(MessageHelper.isLoggedIn());
        // Disconnect and the end of the poll thread happen asynchronously, so they are awaited and
        // not asserted at once.
        Await.until(() -> !ConnectionManager.getInstance().isConnected() && !poll.isAlive());

        // After the first logout, getInstance builds a new data manager holding this one thread;
        // the second logout must leave it, so the map still has size 1.
        ImDataManager.getInstance().addThread("bob", new ChatSession("bob", "bob", new ArrayList<>(), ChatSession.ChatType.P2P));
        ImCoreManager.getInstance().logout(false, true); // a second logout
        assertTrue(ImDataManager.hasInstance());
        assertEquals(1, ImDataManager.getInstance().getThreadMap().size());
    }

    /**
     * Opens sync_alice.db read-only and returns the ids sorted, in ArrayList.toString form such as
     * "[r1, r2]"; try-with-resources closes the cursor before the database.
     */
    private static String rows() {
        ArrayList<String> ids = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("sync_alice.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT id FROM sync_data ORDER BY id", null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids.toString();
    }
}
