/*
 * Drives MessageViewsActivity under Robolectric against a local BackendServer and checks what the
 * card, top-card and count views show and do. Before each test the server starts with an empty
 * state, AppConstants.serverUrl is pointed at it, and only then is the activity built. Tests that
 * write to backend.state read back what the server received. Work done off the main thread becomes
 * visible only after await, or an explicit loop, idles the main looper.
 */
package com.ralreno.oncon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Native graphics makes bitmaps hold real pixels, which the pixel checks and the screenshot rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageViewsTest {

    private BackendServer backend;
    private MessageViewsActivity host;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(new JSONObject());
        AppConstants.serverUrl = backend.url();
        host = Robolectric.buildActivity(MessageViewsActivity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Runs what other threads post to the main thread until done holds, for five seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the five seconds. Each round idles the main looper so results
        // posted from loader or network threads get applied.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition was still false when time ran out.
        assertTrue(done.getAsBoolean());
    }

    private static View cell(Msg206View view, int row, int cell) {
        // Rows are children of contentsLayout and cells are children of each row, both counted
        // from zero. For example, cell(view, 2, 1) is the agree button of card().
        return ((ViewGroup) view.contentsLayout.getChildAt(row)).getChildAt(cell);
    }

    @Test
    public void aCardDrawsItsTitleIconRowsAndCellsSentAndReceived() throws Exception {
        for (Msg206View view : new Msg206View[]{host.received206, host.sent206}) {
            assertEquals("请假审批", view.titleView.getText().toString());
            assertEquals(Color.parseColor("#1F5FB8"), view.titleView.getCurrentTextColor());
            assertEquals(3, view.contentsLayout.getChildCount());
            // Each cell is a group whose first child holds its text or image.
            assertEquals("张三", ((TextView) ((ViewGroup) cell(view, 0, 1)).getChildAt(0)).getText().toString());
            assertEquals("同意", ((TextView) ((ViewGroup) cell(view, 2, 1)).getChildAt(0)).getText().toString());
            ImageView image = (ImageView) ((ViewGroup) cell(view, 2, 0)).getChildAt(0);
            // Glide brings the icon and the image cell from their address
            await(() -> view.imageView.getDrawable() instanceof BitmapDrawable && image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.imageView.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFE5533B
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFE5533B);
        }
        // a sent card's bubble mirrors its padding
        assertEquals(host.received206.contentLayout.getPaddingLeft(), host.sent206.contentLayout.getPaddingRight());
        // The received card's left padding reappears as the sent card's right padding, and the
        // sent card is padded less on the left.
        assertTrue(host.sent206.contentLayout.getPaddingLeft() < host.sent206.contentLayout.getPaddingRight());
    }

    @Test
    public void aTapOpensTheLinkOrRunsTheActionWhoseResultRebindsOnlyTheSameMessage() throws Exception {
        cell(host.received206, 2, 2).performClick();
        // Row 2 cell 2 is the button with only a link. The link goes out as the url extra of the
        // started activity.
        assertEquals("http://127.0.0.1/leave/1", shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        JSONObject agreed = new JSONObject(MessageViewsActivity.card()).put("title", "请假审批：已同意");
        // Cards are stored under both message ids, so an agree action for m1 or m2 can be answered
        // with the retitled card.
        backend.state.put("cards", new JSONObject().put("m1", agreed).put("m2", agreed));
        cell(host.received206, 2, 1).performClick();
        await(() -> "请假审批：已同意".equals(host.received206.titleView.getText().toString()));
        // The server logs each action it received in cardActions, this one first.
        assertEquals("agree", backend.state.getJSONArray("cardActions").getJSONObject(0).getString("name"));

        // the result comes back after the view has been given another message: it stays
        cell(host.sent206, 2, 1).performClick();
        // The view is rebound to m9 before the main looper runs, so the m2 result can only arrive
        // after the change.
        host.sent206.setMessage(MessageViewsActivity.message("m9", ContentType.Type_206, SourceType.SEND_MESSAGE,
                "card=" + MessageViewsActivity.card()));
        // Waits until the server holds the second action, then idles the looper for about a second
        // more so a late result would have been applied.
        await(() -> backend.state.optJSONArray("cardActions").length() == 2);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("请假审批", host.sent206.titleView.getText().toString());
    }

    @Test
    public void aCardWithNeitherLinkNorActionOpensNothingWhereALinkedCardWasShown() {
        host.received206.setMessage(MessageViewsActivity.message("m7", ContentType.Type_206, SourceType.RECEIVE_MESSAGE,
                "card={\"title\":\"通知\",\"link\":\"http://127.0.0.1/notice/1\"}"));
        // A card-level link makes a tap on the whole view open it.
        host.received206.performClick();
        assertEquals("http://127.0.0.1/notice/1", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        host.received206.setMessage(MessageViewsActivity.message("m8", ContentType.Type_206, SourceType.RECEIVE_MESSAGE,
                "card={\"title\":\"公告\"}"));
        host.received206.performClick();
        // getNextStartedActivity consumes each intent, so null here means the second tap started
        // nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aTopCardShowsItsMessage() throws Exception {
        Msg50TopView top = host.top50;
        assertEquals("会议提醒", top.titleView.getText().toString());
        // Three buttons were given and "close" is dropped, which leaves two.
        await(() -> top.contentsList.getChildCount() == 2 && top.buttonsList.getChildCount() == 2);
        // The bold markup is rendered, so the plain text carries no tags.
        assertEquals("14:00 周会", ((TextView) top.contentsList.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // The second content had an empty image address, so its image is hidden.
        assertEquals(View.GONE, top.contentsList.getChildAt(1).findViewById(R.id.image).getVisibility());
        // "close" is no button; a tap opens the button's link
        top.buttonsList.getChildAt(1).findViewById(R.id.content).performClick();
        assertEquals("http://127.0.0.1/meeting/1/sign", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void a213MessageShowsItsCountAndFollowsLaterOnesOfTheSameId() throws Exception {
        Msg213View view = host.count213;
        assertEquals("3 人已报名", view.getText().toString());
        // The first message has another contentId and must be ignored. The second raises c1 from 3
        // to 4.
        for (String fields : new String[]{"contentId=c2|||count=9|||content=别的", "contentId=c1|||count=4|||content=4 人已报名"}) {
            // Sent to every receive listener of the connection, as an incoming message would be.
            for (SIXmppReceiveMessageListener l : ImCoreManager.getInstance().getConnection().getReceiveMessageListener()) {
                l.receiveMessage("bob", MessageViewsActivity.message("m5", ContentType.Type_213, SourceType.RECEIVE_MESSAGE, fields));
            }
        }
        await(() -> "4 人已报名".equals(view.getText().toString()));
        View root = host.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A shot of the whole window is saved under target/screenshots for inspection.
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/message-views.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // an older count, and the view once off screen, change nothing
        view.receiveMessage("bob", MessageViewsActivity.message("m6", ContentType.Type_213, SourceType.RECEIVE_MESSAGE, "contentId=c1|||count=2|||content=2 人已报名"));
        ((ViewGroup) view.getParent()).removeView(view);
        for (SIXmppReceiveMessageListener l : ImCoreManager.getInstance().getConnection().getReceiveMessageListener()) {
            l.receiveMessage("bob", MessageViewsActivity.message("m7", ContentType.Type_213, SourceType.RECEIVE_MESSAGE, "contentId=c1|||count=5|||content=5 人已报名"));
        }
        // Gives any posted update time to arrive before the single idle.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 人已报名", view.getText().toString());
    }
}
