package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Puts back the values the other tests start from: no version suffix, the company, privacy and
     * intro rows shown with the licence row hidden, and Log.level at ERROR, which the logo-tap
     * test takes as its off state.
     */
    @After
    public void restore() {
        AppConstants.showVersionSuffix = false;
        AppConstants.versionSuffix = "";
        setRowFlags(true, true, true, false);
        Log.level = android.util.Log.ERROR;
    }

    private static void setRowFlags(boolean company, boolean privacy, boolean intro, boolean licence) {
        AppConstants.showCompanyName = company;
        AppConstants.showPrivacyPolicy = privacy;
        AppConstants.showIntro = intro;
        AppConstants.showBusinessLicense = licence;
    }

    /**
     * setup() drives the activity through its start-up, and the screen reads the flags while it is
     * built, so a test must change a flag before calling open() for the change to show.
     */
    private static AboutActivity open() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Await.until polls every 20 ms for at most 250 rounds, running what worker threads posted to
     * the main looper, and asserts if the check is still running after that.
     */
    private static void awaitUpdateCheck() throws InterruptedException {
        Await.until(() -> !MyApplication.isUpdating);
    }

    private void publish(String version) throws Exception {
        backend.server.state.put("releases", new JSONObject().put("android", new JSONObject().put("version", version)));
    }

    @Test
    public void showsNameAndVersionWithTheSuffixOnlyWhenEnabled() {
        // The suffix is set but showVersionSuffix is still false from restore(), so the first
        // screen shows plain "0.0.8"; only the screen opened after the flag is set shows
        // "0.0.8-beta".
        AppConstants.versionSuffix = "-beta";
        AboutActivity about = open();
        assertEquals("软件名称：企业通讯", text(about, R.id.softname));
        assertEquals("版本号：0.0.8", text(about, R.id.softver));
        AppConstants.showVersionSuffix = true;
        assertEquals("版本号：0.0.8-beta", text(open(), R.id.softver));
    }

    @Test
    public void rowsFollowTheirFlags() {
        AboutActivity about = open();
        assertTrue(shown(about, R.id.companyname) && shown(about, R.id.PrivacyPolicy) && shown(about, R.id.intro));
        assertFalse(shown(about, R.id.BusinessLicense));

        // Every flag is inverted, so each of the four rows must change its visibility on the new
        // screen.
        setRowFlags(false, false, false, true);
        about = open();
        assertFalse(shown(about, R.id.companyname) || shown(about, R.id.PrivacyPolicy) || shown(about, R.id.intro));
        assertTrue(shown(about, R.id.BusinessLicense));
    }

    /**
     * The taps are sent back to back; the 800 ms sleep and the idle() then run whatever the screen
     * posted to the main looper, before the caller checks the result.
     */
    private static void tapLogo(AboutActivity about, int taps) throws InterruptedException {
        for (int i = 0; i < taps; i++) {
            about.findViewById(R.id.logo).performClick();
        }
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveQuickLogoTapsSwitchTheDebugLogAndFourDoNot() throws Exception {
        AboutActivity about = open();
        // Four taps change nothing; five switch Log.level to VERBOSE with a toast; another five
        // switch it back to ERROR, so five taps toggle.
        tapLogo(about, 4);
        assertEquals(android.util.Log.ERROR, Log.level);
        assertNull(ShadowToast.getTextOfLatestToast());

        tapLogo(about, 5);
        assertEquals(android.util.Log.VERBOSE, Log.level);
        assertEquals("你已开启了 Log DEBUG 模式.", ShadowToast.getTextOfLatestToast());

        tapLogo(about, 5);
        assertEquals(android.util.Log.ERROR, Log.level);
    }

    @Test
    public void theAutoUpdateSwitchIsSavedAndReadBack() {
        // The switch starts checked; one click stores false in the settings, and a newly built
        // screen reads that back as unchecked.
        ToggleButton toggle = (ToggleButton) open().findViewById(R.id.togglebutton_check_update_auto);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(MyApplication.getInstance().settings.getAutoUpdateEnabled());
        assertFalse(((ToggleButton) open().findViewById(R.id.togglebutton_check_update_auto)).isChecked());
    }

    @Test
    public void checkVersionReportsANewerVersionAndNoneWhenNotNewer() throws Exception {
        AboutActivity about = open();
        // "0.0.10" sorts before "0.0.8" as plain text, so a newer-version toast here means the
        // check compares the version numbers part by part: 10 is greater than 8.
        publish("0.0.10");
        about.findViewById(R.id.checkVersion).performClick();
        awaitUpdateCheck();
        assertEquals("发现新版本：0.0.10", ShadowToast.getTextOfLatestToast());

        // An equal version, 0.0.8 against 0.0.8, counts as not newer.
        publish("0.0.8");
        about.findViewById(R.id.checkVersion).performClick();
        awaitUpdateCheck();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondCheckWhileOneRunsIsRefused() throws Exception {
        AboutActivity about = open();
        about.findViewById(R.id.checkVersion).performClick();
        about.findViewById(R.id.checkVersion).performClick();
        assertEquals("正在检查更新，请稍候", ShadowToast.getTextOfLatestToast());
        awaitUpdateCheck();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCheckThatCannotReachTheBackendSaysItFailed() throws Exception {
        backend.server.stop();
        open().findViewById(R.id.checkVersion).performClick();
        awaitUpdateCheck();
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirScreensWithTheirExtras() {
        // The licence row is hidden by default, so the flag is turned on before open() to make
        // that row clickable.
        AppConstants.showBusinessLicense = true;
        AboutActivity about = open();
        about.findViewById(R.id.help).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // intent started by the next row's click.
        assertEquals(HelpActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.intro).performClick();
        Intent intro = shadowOf(about).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("1", intro.getStringExtra("about"));

        about.findViewById(R.id.PrivacyPolicy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(about.getString(R.string.privacy_policy_url), privacy.getStringExtra("url"));

        about.findViewById(R.id.BusinessLicense).performClick();
        assertEquals(about.getString(R.string.about_businesslicense_url), shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void backClosesTheScreen() {
        AboutActivity about = open();
        // The left title text serves as the back button.
        about.findViewById(R.id.common_title_TV_left).performClick();
        assertTrue(about.isFinishing());
    }
}
