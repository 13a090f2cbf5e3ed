/*
 * The IM session of a test, as the app starts it: the backend stand-in running and the app pointed
 * at it, the app pointed at the local prosody, alice saved as the signed-in account, and the IM
 * singletons of an earlier test dropped. login() logs her in through ImCoreManager.
 */
package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;

import com.ralreno.oncon.activity.Await;
import com.ralreno.oncon.activity.BackendRule;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.application.AppSettings;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class ImSessionRule extends BackendRule {

    @Override
    protected void before() throws Throwable {
        super.before();
        LocalXmpp.pointAppHere();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.NAME, 0).edit()
                .putString("account", "alice").putString("account_code", "alicepw").commit();
        for (Class<?> type : new Class<?>[]{ConnectionManager.class, IMDataDB.class, ImDataManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ImCoreManager.clearInstance();
    }

    /** Logs alice in through ImCoreManager, as the loading class does, and waits for status 0. */
    public void login() throws InterruptedException {
        ImDataManager.getInstance();
        ImCoreManager.getInstance().login();
        Await.until(() -> ConnectionManager.getInstance().getConnectionStatus() == 0);
        assertEquals("alice", ConnectionManager.getInstance().getUsername());
    }

    @Override
    protected void after() {
        if (ConnectionManager.getInstance().isConnected()) {
            ConnectionManager.getInstance().logout(true, null);
        }
        super.after();
    }
}
