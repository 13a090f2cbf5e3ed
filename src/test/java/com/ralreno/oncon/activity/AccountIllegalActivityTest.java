package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountIllegalData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountIllegalActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @After
    public void restore() {
        // The notice is static and would otherwise carry over into the next test's screen.
        AppConstants.accountIllegalData = null;
    }

    /** A notice with the content and actions given as button name, what it does, ... */
    private static void notice(String content, String... actions) {
        AccountIllegalData data = new AccountIllegalData();
        data.content = content;
        // The actions are read in pairs: entry i is the button name and entry i+1 what it does.
        // For example, ("退出","exit","去认证","userSafetyAuth") gives two actions, and passing no
        // actions gives a notice without buttons.
        for (int i = 0; i < actions.length; i += 2) {
            AccountIllegalData.Action action = new AccountIllegalData.Action();
            action.buttonName = actions[i];
            action.buttonOnclick = actions[i + 1];
            data.actionList.add(action);
        }
        AppConstants.accountIllegalData = data;
    }

    private static ActivityController<AccountIllegalActivity> open() {
        return Robolectric.buildActivity(AccountIllegalActivity.class).setup();
    }

    private static String text(AccountIllegalActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(AccountIllegalActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theAlertShowsTitleContentAndOneOrTwoButtons() {
        // With two actions, the second one fills the auth button and shows the vertical divider.
        // With one action, the button row stays but the auth button and the divider are hidden.
        // With no action, the whole button row and the horizontal divider are hidden.
        notice("账号异常", "退出", "exit", "去认证", "userSafetyAuth");
        AccountIllegalActivity screen = open().get();
        assertEquals("账号异常提醒", text(screen, R.id.title));
        assertEquals("账号异常", text(screen, R.id.content));
        assertEquals("退出", text(screen, R.id.cancel));
        assertEquals("去认证", text(screen, R.id.auth));
        assertTrue(shown(screen, R.id.auth) && shown(screen, R.id.btn_divider_v));

        notice("账号已停用", "退出", "exit");
        screen = open().get();
        assertTrue(shown(screen, R.id.btn_layout));
        assertFalse(shown(screen, R.id.auth) || shown(screen, R.id.btn_divider_v));

        notice("仅提醒");
        screen = open().get();
        assertFalse(shown(screen, R.id.btn_layout) || shown(screen, R.id.btn_divider_h));
    }

    @Test
    public void aNewNoticeReachesTheRunningScreen() throws Exception {
        notice("第一条");
        ActivityController<AccountIllegalActivity> controller = open();
        // The manifest is checked for singleTop. In that mode Android passes a repeated start to
        // the running screen through onNewIntent instead of creating a new one, so the screen must
        // re-read the notice there.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), AccountIllegalActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);

        notice("第二条");
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), AccountIllegalActivity.class));
        assertEquals("第二条", text(controller.get(), R.id.content));
    }

    @Test
    public void exitLeavesTheApp() {
        notice("账号已停用", "退出", "exit");
        AccountIllegalActivity screen = open().get();
        // The exit action both finishes the screen and kills the process; ShadowProcess records
        // the kill instead of performing it.
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Shows the form, fills it in and taps go2auth; returns the address the screen opened. */
    private static String requestAddress(AccountIllegalActivity screen) throws InterruptedException {
        // Tapping auth must switch from the first step to the form. The sample name and ID number
        // are then entered, and the test waits for the worker thread to open the address.
        screen.findViewById(R.id.auth).performClick();
        assertTrue(shown(screen, R.id.step_2_layout) && !shown(screen, R.id.step_1_layout));
        ((TextView) screen.findViewById(R.id.name)).setText("李四");
        ((TextView) screen.findViewById(R.id.id_no)).setText("110101199202022345");
        screen.findViewById(R.id.go2auth).performClick();
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    /** What the user's browser does on the verification page: its button posts the form. */
    private static void completePage(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void afterThePageWasCompletedReturningEnablesFinishAndLocksAuth() throws Exception {
        notice("请完成实名认证", "退出", "exit", "去认证", "userSafetyAuth");
        ActivityController<AccountIllegalActivity> controller = open();
        AccountIllegalActivity screen = controller.get();
        String url = requestAddress(screen);
        // Before the page is completed, finish stays disabled.
        assertFalse(screen.findViewById(R.id.finish).isEnabled());

        completePage(url);
        // Pausing and resuming the screen is what happens when the user comes back from the
        // browser. The check it starts finishes off the main thread, hence the Await.
        controller.pause().resume();
        Await.until(() -> screen.findViewById(R.id.finish).isEnabled());
        View go2auth = screen.findViewById(R.id.go2auth);
        assertTrue(go2auth.isSelected() && !go2auth.isEnabled());
        assertEquals("已认证", text(screen, R.id.go2auth));
        // A completed verification clears the static notice.
        assertNull(AppConstants.accountIllegalData);
        screen.findViewById(R.id.finish).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returningBeforeThePageWasCompletedSaysSoAndKeepsFinishOff() throws Exception {
        notice("请完成实名认证", "退出", "exit", "去认证", "userSafetyAuth");
        ActivityController<AccountIllegalActivity> controller = open();
        requestAddress(controller.get());
        // The same return without posting to the page ends with the not-yet-completed toast, and
        // finish stays disabled.
        controller.pause().resume();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("认证尚未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().findViewById(R.id.finish).isEnabled());
    }

    @Test
    public void anEmptyAddressShowsItsToastAndOpensNothing() throws Exception {
        // An auths entry with the same name and ID number, already marked done, is seeded first.
        // With it, the expected answer is an empty address, so the screen shows its toast and
        // starts no activity.
        backend.server.state.put("auths", new JSONObject().put("b1",
                new JSONObject().put("name", "李四").put("idNo", "110101199202022345").put("done", true)));
        notice("请完成实名认证", "退出", "exit", "去认证", "userSafetyAuth");
        AccountIllegalActivity screen = open().get();
        screen.findViewById(R.id.auth).performClick();
        ((TextView) screen.findViewById(R.id.name)).setText("李四");
        ((TextView) screen.findViewById(R.id.id_no)).setText("110101199202022345");
        screen.findViewById(R.id.go2auth).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("认证地址空白", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theBackKeyIsSwallowed() {
        notice("账号异常");
        AccountIllegalActivity screen = open().get();
        // Both the down and the up event of back are sent, and the screen must still not be
        // finishing after them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
    }
}
