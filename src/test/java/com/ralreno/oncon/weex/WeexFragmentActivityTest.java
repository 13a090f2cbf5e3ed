/*
 * Tests WeexFragmentActivity as WeexSDK opens it from a URL, a local file, a skin button or a
 * person-app id, with pages served by the BackendRule's server. The started helper captures the
 * intent WeexSDK starts, and open checks that the manifest resolves it to WeexFragmentActivity
 * before building the screen. The page helper waits for the rendered page's first view and reads
 * its text. The cases cover reload and teardown, load failure, skin colours on the title bar,
 * opening a saved app when the server is down, and back handling. The After hook resets
 * AppConstants.backPressedDefault, which the back test sets.
 */
package com.ralreno.oncon.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.Await;
import com.ralreno.oncon.activity.BackendRule;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.weex.component.YXWXVideo;
import com.ralreno.oncon.weex.module.YXNavigatorModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.SkinCacheKeys;
import unnamed.SkinConstants;
import unnamed.SkinParserBean;
import unnamed.SkinParserButtonBean;

@RunWith(RobolectricTestRunner.class)
public class WeexFragmentActivityTest {

    /**
     * Provides the local server whose weexPages and personApps state the pages and app lookups
     * read.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // backPressedDefault is a static flag set by the back test, so it is reset so other tests
        // see the default.
        AppConstants.backPressedDefault = false;
    }

    /** The intent WeexSDK starts for url, as the manifest hands it on. */
    private Intent started(String url) {
        WeexSDK.getInstance().openWeexActivity(url);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Resolving through the package manager proves the manifest sends this intent to
     * WeexFragmentActivity before the screen is built.
     */
    private WeexFragmentActivity open(Intent intent) {
        String activity = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        assertEquals(WeexFragmentActivity.class.getName(), activity);
        return Robolectric.buildActivity(WeexFragmentActivity.class, intent).setup().get();
    }

    /**
     * Waits for the container's first child and reads it as a TextView, which is how a rendered
     * page shows its text here.
     */
    private static String page(WeexFragmentActivity screen) throws InterruptedException {
        ViewGroup container = screen.findViewById(R.id.weex_Container);
        Await.until(() -> container.getChildCount() > 0);
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    /**
     * Each call replaces the whole weexPages object, so only the last page served is available.
     */
    private String servePage(String name, String text) throws Exception {
        backend.server.state.put("weexPages", new JSONObject().put(name, text));
        return backend.server.url() + "weex/" + name;
    }

    @Test
    public void initRegistersTheModulesAndComponents() {
        assertTrue(WeexSDK.getInstance() instanceof WeexUtil);
        List<String> registered = ShadowLog.getLogsForTag("WXSDKEngine").stream().map(log -> log.msg).collect(Collectors.toList());
        // WXSDKEngine logs one line per registered module or component; 19 lines are expected,
        // among them the navigator module and the YXLivePlayer component.
        assertEquals(19, registered.size());
        assertTrue(registered.contains("module navigator: " + YXNavigatorModule.class.getName()));
        assertTrue(registered.contains("component YXLivePlayer: " + YXWXVideo.class.getName()));
    }

    @Test
    public void aUrlOrAFileOpensTheScreenWithThePage() throws Exception {
        assertEquals("欢迎使用", page(open(started(servePage("home", "欢迎使用")))));

        File file = new File(app.getFilesDir(), "local.js");
        Files.write(file.toPath(), "本地页面".getBytes(StandardCharsets.UTF_8));
        Intent intent = started("file://" + file.getAbsolutePath());
        // A file URL is started with the WEEXFILE action, which the manifest also routes to
        // WeexFragmentActivity.
        assertEquals("com.taobao.android.intent.action.WEEXFILE", intent.getAction());
        assertEquals("本地页面", page(open(intent)));
    }

    @Test
    public void aReloadReplacesThePageAndAClosedScreenTakesNoMore() throws Exception {
        File file = new File(app.getFilesDir(), "page.js");
        Files.write(file.toPath(), "第一版".getBytes(StandardCharsets.UTF_8));
        ActivityController<WeexFragmentActivity> controller = Robolectric.buildActivity(WeexFragmentActivity.class,
                started("file://" + file.getAbsolutePath())).setup();
        WeexFragment fragment = (WeexFragment) controller.get().fragment;
        ViewGroup container = controller.get().findViewById(R.id.weex_Container);
        assertEquals("第一版", page(controller.get()));
        Files.write(file.toPath(), "第二版".getBytes(StandardCharsets.UTF_8));
        // The reload renders the file's second version in place of the first, so the container
        // still has one child.
        fragment.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals("第二版", page(controller.get()));

        Files.write(file.toPath(), "第三版".getBytes(StandardCharsets.UTF_8));
        // This reload is still pending when the screen is destroyed; after idling, the second
        // version stays, so a closed screen takes no new page.
        fragment.reload();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第二版", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheEmptyLayout() throws Exception {
        // The server has no page under "missing", so loading fails and the empty layout replaces
        // the container.
        WeexFragmentActivity screen = open(started(backend.server.url() + "weex/missing"));
        Await.until(() -> screen.findViewById(R.id.network_Empty_Layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.weex_Container).getVisibility());
    }

    @Test
    public void theTitleBarFollowsTheSkin() throws Exception {
        SkinParserBean skin = new SkinParserBean();
        skin.titleBgColor = "#C62828";
        skin.titleTextColor = "#FFEB3B";
        // The skin is read as a serialized SkinParserBean stored in the files directory under
        // SKIN_PARSER.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), SkinCacheKeys.SKIN_PARSER)))) {
            out.writeObject(skin);
        }
        SkinParserButtonBean button = new SkinParserButtonBean();
        button.type = SkinConstants.BUTTON_TYPE_WEEX;
        button.url = servePage("news", "今日资讯");
        button.params = "tab=1";
        button.title = "资讯";
        // The button passed as an extra supplies the page URL, params and title.
        WeexFragmentActivity screen = open(new Intent(app, WeexFragmentActivity.class).putExtra("skinparserbuttonbean", button));

        assertEquals("今日资讯", page(screen));
        // The button's params are joined to its URL with "?", giving url + "?tab=1".
        assertEquals(button.url + "?tab=1", ((WeexFragment) screen.fragment).url);
        TextView title = screen.findViewById(R.id.weex_title);
        assertEquals("资讯", title.getText().toString());
        assertEquals(Color.parseColor("#FFEB3B"), title.getCurrentTextColor());
        assertEquals(Color.parseColor("#C62828"), ((ColorDrawable) screen.findViewById(R.id.weex_title_bar).getBackground()).getColor());
    }

    @Test
    public void anAppIsQueriedSavedAndOpenedThenOpenedFromTheStore() throws Exception {
        // emp_id from these preferences becomes the empid query on the app's URL.
        app.getSharedPreferences("settings", 0).edit().putString("mobile", "13800000000")
                .putString("enter_code", "E100").putString("emp_id", "1001").commit();
        backend.server.state.put("personApps", new JSONObject().put("news_app",
                new JSONObject().put("app_name", "资讯").put("app_url", "http://localhost/news")));
        // An empty URL with an app id makes the screen look the app up on the server and start
        // WebViewActivity with its URL.
        WeexSDK.getInstance().openWeexActivity("", "news_app");
        Intent intent = shadowOf(app).getNextStartedActivity();

        WeexFragmentActivity screen = open(intent);
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent appPage = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), appPage.getComponent().getClassName());
        Uri url = Uri.parse(appPage.getStringExtra("url"));
        assertEquals("/news", url.getPath());
        assertEquals("1001", url.getQueryParameter("empid"));
        // The lookup saves the app's data with a non-empty upd_time, which the second open uses.
        assertFalse(new AccountController(app).getPersonAppData("news_app").upd_time.isEmpty());

        // With the server stopped, the same intent still opens the same URL from the saved data.
        backend.server.stop();
        WeexFragmentActivity again = open(intent);
        assertEquals(appPage.getStringExtra("url"), shadowOf(again).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void backGoesToThePageOrClosesTheScreen() throws Exception {
        WeexFragmentActivity screen = open(started(servePage("home", "首页")));
        page(screen);
        // By default back is passed to the page as a goBack global event and the screen stays
        // open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("global event goBack {}", ShadowLog.getLogsForTag("WXSDKInstance").get(0).msg);

        // With backPressedDefault set, back finishes the screen.
        AppConstants.backPressedDefault = true;
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
