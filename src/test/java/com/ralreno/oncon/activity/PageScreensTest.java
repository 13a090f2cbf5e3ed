/*
 * Runs two simple screens in Robolectric. WebViewActivity loads its url extra and shows its title
 * extra in a title bar that hideTitle "1" hides. UserGuideActivity steps through guidePages one
 * tap at a time and finishes only on the tap made on the last page.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {

    /**
     * hideTitle is passed as the string "0" or "1", not as a boolean extra.
     */
    private static WebViewActivity openPage(String hideTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://localhost/page").putExtra("title", "登录日志").putExtra("hideTitle", hideTitle);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void theWebPageShowsItsUrlUnderItsTitleUnlessHidden() {
        WebViewActivity page = openPage("0");
        // The WebView shadow records the last loaded url, so the check needs no page to be
        // fetched.
        assertEquals("http://localhost/page", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("登录日志", ((TextView) page.findViewById(R.id.common_title_TV_center)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_title_layout).getVisibility());
        assertEquals(View.GONE, openPage("1").findViewById(R.id.common_title_layout).getVisibility());
    }

    @Test
    public void theGuideShowsEachPageAndATapOnTheLastClosesIt() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ImageView page = (ImageView) guide.findViewById(R.id.guide_page);
        // Each page is checked by the resource its drawable came from, and the guide must still be
        // open before each tap.
        for (int i = 0; i < UserGuideActivity.guidePages.length; i++) {
            assertEquals(UserGuideActivity.guidePages[i], shadowOf(page.getDrawable()).getCreatedFromResId());
            assertFalse(guide.isFinishing());
            page.performClick();
        }
        assertTrue(guide.isFinishing());
    }
}
