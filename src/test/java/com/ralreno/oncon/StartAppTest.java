/*
 * The start harness: the host's part of starting the app under Robolectric. It opens the loading
 * class that R.string.loading_class_name names, or the activity named by -Dscreen, writes
 * target/screen.png and prints the texts the screen shows. It starts the backend stand-in first,
 * with the state in the JSON file that -Dbackend names, and points the app at it.
 *   mvn -B test -Dtest=StartAppTest [-Dscreen=com.ralreno.oncon.activity.AboutActivity] [-Dbackend=state.json]
 */
package com.ralreno.oncon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.application.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void start() throws Exception {
        String state = System.getProperty("backend");
        BackendServer backend = BackendServer.start(new JSONObject(state == null || state.isEmpty()
                ? "{}" : new String(Files.readAllBytes(Paths.get(state)), "UTF-8")));
        AppConstants.serverUrl = backend.url();
        LocalXmpp.pointAppHere(); // the IM server that tools/prosody-ctl.sh starts
        // the saved account, as after an earlier sign-in: alice of that prosody
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.NAME, 0).edit()
                .putString("account", "alice").putString("account_code", "alicepw").commit();
        String screen = System.getProperty("screen");
        if (screen == null || screen.isEmpty()) {
            screen = RuntimeEnvironment.getApplication().getString(R.string.loading_class_name);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(screen));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        for (int i = 0; i < 100 && ConnectionManager.getInstance().getConnectionStatus() != 0; i++) {
            Thread.sleep(100);
        }
        System.out.println("IM status " + ConnectionManager.getInstance().getConnectionStatus()
                + " (0: logged in) as " + ConnectionManager.getInstance().getUsername() + "@" + LocalXmpp.DOMAIN);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + screen + " (" + out + "):");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertFalse(texts.isEmpty());
        backend.stop();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
