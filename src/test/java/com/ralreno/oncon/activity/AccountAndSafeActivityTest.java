package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSafeActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void signIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("account", "zhangsan")
                .putString("mobile", "13800000000").putString("enter_code", "E100").putString("emp_id", "1001").commit();
    }

    @After
    public void restore() {
        // Every row flag goes back to true, login logs back to supported, and the login-log
        // address back to empty. These are the defaults under which rowsFollowTheirFlags expects
        // all rows to be shown.
        setRowFlags(true, true, true, true);
        AppConstants.loginLogSupported = true;
        AppConstants.loginLogUrl = "";
    }

    private static void setRowFlags(boolean gestureLock, boolean loginLog, boolean modifyPassword, boolean unregister) {
        AppConstants.gestureLockEnabled = gestureLock;
        AppConstants.loginLogEnabled = loginLog;
        AppConstants.modifyPasswordEnabled = modifyPassword;
        AppConstants.unregisterEnabled = unregister;
    }

    private static AccountAndSafeActivity open() {
        return Robolectric.buildActivity(AccountAndSafeActivity.class).setup().get();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * peekNextStartedActivity leaves the intent queued while the poll waits for the worker thread
     * to start it; getNextStartedActivity then removes it and returns it.
     */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void publishLoginLogApp() throws Exception {
        backend.server.state.put("personApps", new JSONObject().put("login_log",
                new JSONObject().put("app_name", "登录日志").put("app_url", "http://localhost/log")));
    }

    @Test
    public void rowsFollowTheirFlags() {
        AccountAndSafeActivity screen = open();
        for (int id : new int[] {R.id.gesture_lock_rl, R.id.login_log_rl, R.id.my_modifypwd, R.id.unregister, R.id.unregister_memo}) {
            assertTrue(shown(screen, id));
        }
        // loginLogEnabled stays true, but with loginLogSupported false the login-log row is still
        // expected to be hidden, so either flag set to false hides it. The unregister memo follows
        // unregisterEnabled together with its row.
        setRowFlags(false, true, false, false);
        AppConstants.loginLogSupported = false;
        screen = open();
        for (int id : new int[] {R.id.gesture_lock_rl, R.id.login_log_rl, R.id.my_modifypwd, R.id.unregister, R.id.unregister_memo}) {
            assertFalse(shown(screen, id));
        }
    }

    @Test
    public void gestureLockAndChangePasswordOpenTheirScreens() {
        AccountAndSafeActivity screen = open();
        screen.findViewById(R.id.gesture_lock_rl).performClick();
        assertEquals(GestureLockSetActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.my_modifypwd).performClick();
        assertEquals(UpdPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLoginLogOpensTheConfiguredUrl() {
        // A non-empty configured address makes the row open it directly in WebViewActivity, with
        // hideTitle "0", and no stored app is consulted.
        AppConstants.loginLogUrl = "http://localhost/loginlog";
        AccountAndSafeActivity screen = open();
        screen.findViewById(R.id.login_log_rl).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/loginlog", page.getStringExtra("url"));
        assertEquals("0", page.getStringExtra("hideTitle"));
    }

    @Test
    public void theLoginLogOpensTheStoredAppForTheMember() {
        PersonAppData app = new PersonAppData();
        app.app_id = "login_log";
        app.app_name = "登录日志";
        app.app_url = "http://localhost/stored";
        AccountAndSafeActivity screen = open();
        // Saved under enter code E100 and employee 1001, the same member that signIn() wrote, so
        // the screen finds this app for the signed-in member without asking the backend.
        new AccountController(screen).getPersonAppStore().save("E100", "1001", app);

        screen.findViewById(R.id.login_log_rl).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        // The address is parsed and checked part by part: the stored path plus mobile, empid and
        // enter_code taken from the saved preferences. The order of the query parameters therefore
        // does not matter.
        Uri url = Uri.parse(page.getStringExtra("url"));
        assertEquals("/stored", url.getPath());
        assertEquals("13800000000", url.getQueryParameter("mobile"));
        assertEquals("1001", url.getQueryParameter("empid"));
        assertEquals("E100", url.getQueryParameter("enter_code"));
        assertEquals("登录日志", page.getStringExtra("title"));
    }

    @Test
    public void theLoginLogQueriesTheBackendThenSavesAndOpensTheApp() throws Exception {
        publishLoginLogApp();
        AccountAndSafeActivity screen = open();
        assertNull(new AccountController(screen).getPersonAppData("login_log"));

        screen.findViewById(R.id.login_log_rl).performClick();
        assertEquals("/log", Uri.parse(awaitStarted(screen).getStringExtra("url")).getPath());
        PersonAppData saved = new AccountController(screen).getPersonAppData("login_log");
        assertEquals("http://localhost/log", saved.app_url);
        assertFalse(saved.upd_time.isEmpty());
    }

    @Test
    public void aFailedQueryShowsTheBackendsMessageOrTheGenericText() throws Exception {
        AccountAndSafeActivity screen = open();
        screen.findViewById(R.id.login_log_rl).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("应用不存在：login_log", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        backend.server.stop();
        screen.findViewById(R.id.login_log_rl).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unregisterReachesTheBackendWithTheAccountAndMobile() throws Exception {
        open().findViewById(R.id.unregister).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号注销申请已提交", ShadowToast.getTextOfLatestToast());
        JSONArray unregistered = backend.server.state.getJSONArray("unregistered");
        // The recorded entry is compared as a whole string, so an extra field or a different value
        // in the request would fail the test.
        assertEquals("{\"account\":\"zhangsan\",\"mobile\":\"13800000000\"}", unregistered.getJSONObject(0).toString());
    }

    @Test
    public void backClosesTheScreen() {
        AccountAndSafeActivity screen = open();
        // The left title text serves as the back button.
        screen.findViewById(R.id.common_title_TV_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
