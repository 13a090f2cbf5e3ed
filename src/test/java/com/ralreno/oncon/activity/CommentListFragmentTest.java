package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralreno.core.util.AppConstants;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.CommentListFragment;

@RunWith(RobolectricTestRunner.class)
public class CommentListFragmentTest {

    /**
     * Gives every test its own server with an empty state and points AppConstants.serverUrl at it,
     * so a test that moves serverUrl must set it back to server.url().
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    private FragmentActivity host;
    private CommentListFragment screen;

    @Before
    public void signIn() {
        // commit rather than apply writes synchronously, so the account "zhangsan" and the mobile
        // are stored before the fragment is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("account", "zhangsan")
                .putString("mobile", "13800000000").commit();
    }

    /** Stores comments with these grades for app1, newest first, as "c0", "c1", .... */
    private JSONArray storeComments(int... grades) throws Exception {
        // Every comment shares one mobile and one date, so only content and grade tell rows apart;
        // index i gives content "c" + i.
        JSONArray comments = new JSONArray();
        for (int i = 0; i < grades.length; i++) {
            comments.put(new JSONObject().put("content", "c" + i).put("grade", grades[i]).put("mobile", "13900000000")
                    .put("create_date", "2026-01-01 10:00:00"));
        }
        // The array is put into the state as is and also returned, so a test that removes from it
        // changes what the next request answers.
        backend.server.state.put("comments", new JSONObject().put("app1", comments));
        return comments;
    }

    /** Hosts the screen for app1 and lets its first requests go out (a second after creation). */
    private void open(Runnable beforeLoad) {
        PersonAppData app = new PersonAppData();
        app.app_id = "app1";
        app.app_version = "1.0";
        Bundle args = new Bundle();
        args.putSerializable("data", app);
        screen = new CommentListFragment();
        screen.setArguments(args);
        // setup() takes the activity through resume, and commitNow attaches the fragment at once,
        // so its views exist when beforeLoad runs.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // beforeLoad runs before the clock is advanced by a second, so it can set a view that the
        // first load then may or may not overwrite.
        beforeLoad.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int rows() {
        // Each listed comment is one child of elastic_rows, so the child count is the number of
        // rows shown.
        return ((ViewGroup) host.findViewById(R.id.elastic_rows)).getChildCount();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theRatingComesFromTheStoredCommentsAndNoCommentsLeaveTheBars() throws Exception {
        // Setting the five-star bar to 30 before the load shows whether a load with no comments
        // touches the bars at all.
        open(() -> screen.fiveStarBar.setProgress(30));
        Await.until(() -> "0次评分".equals(screen.totalGradeText.getText().toString()));
        assertEquals(30, screen.fiveStarBar.getProgress());

        // Grade 0 is not counted: the 4 ratings 5, 5, 4 and 1 average 15 / 4 = 3.75, shown as
        // "3.8". Two fives give 2 / 4 = 50 on the five-star bar, and one four and one one give 25
        // each.
        storeComments(5, 5, 4, 1, 0);
        open(() -> { });
        Await.until(() -> "4次评分".equals(screen.totalGradeText.getText().toString()));
        assertEquals("3.8", screen.avgGradeText.getText().toString());
        assertEquals("2", screen.fiveStarNumText.getText().toString());
        assertEquals(50, screen.fiveStarBar.getProgress());
        assertEquals(25, screen.fourStarBar.getProgress());
        assertEquals(0, screen.threeStarBar.getProgress());
        assertEquals(25, screen.oneStarBar.getProgress());
    }

    @Test
    public void theFirstPageListsTenAndLoadMoreAppendsTheRestAndEndsPaging() throws Exception {
        // Twelve comments are more than the ten on the first page, so the footer stays visible for
        // a second load.
        storeComments(1, 2, 3, 4, 5, 1, 2, 3, 4, 5, 3, 4);
        open(() -> { });
        Await.until(() -> rows() == 10);
        assertEquals("c0", text(((ViewGroup) host.findViewById(R.id.elastic_rows)).getChildAt(0), R.id.comment_content));
        assertEquals(View.VISIBLE, screen.scrollView.footerView.getVisibility());

        // A load-more that fails (no backend) leaves the next tap on the same page.
        AppConstants.serverUrl = "http://127.0.0.1:1/";
        // Port 1 refuses the connection; waiting for the footer to be enabled again shows the
        // failed request has finished before the real server is restored.
        screen.scrollView.footerView.performClick();
        Await.until(() -> screen.scrollView.footerView.isEnabled());
        AppConstants.serverUrl = backend.server.url();
        screen.scrollView.footerView.performClick();
        Await.until(() -> rows() == 12);
        assertEquals("c11", text(((ViewGroup) host.findViewById(R.id.elastic_rows)).getChildAt(11), R.id.comment_content));
        // The second page brings back only 2 comments, fewer than ten, so the footer is hidden and
        // no further page is offered.
        assertEquals(View.GONE, screen.scrollView.footerView.getVisibility());
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        JSONArray comments = storeComments(3, 3, 3);
        open(() -> { });
        Await.until(() -> rows() == 3);
        // Three comments fit on one page, so no footer is shown from the start.
        assertEquals(View.GONE, screen.scrollView.footerView.getVisibility());

        // Dropping c0 from the stored array means a reload that really reaches the server lists
        // two rows, starting at c1.
        comments.remove(0);
        pullDown();
        Await.until(() -> rows() == 2);
        assertEquals("c1", text(((ViewGroup) host.findViewById(R.id.elastic_rows)).getChildAt(0), R.id.comment_content));
        // The pull-down header must be hidden again once the reload has finished.
        assertEquals(View.GONE, host.findViewById(R.id.elastic_header).getVisibility());

        comments.remove(0);
        comments.remove(0);
        pullDown();
        // An empty answer must clear the list rather than keep the old rows.
        Await.until(() -> rows() == 0);
    }

    private void pullDown() {
        // A press at y 10 and a move to y 400 drag the content 390 pixels down; the release at the
        // same point then starts the reload.
        for (float y : new float[] {10, 400}) {
            screen.scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        screen.scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private void post(String content, float stars) {
        // Opens the comment dialog; ShadowDialog.getLatestDialog returns the one just shown.
        host.findViewById(R.id.appcenter_more_app_detail_comment_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_content_et)).setText(content);
        ((RatingBar) dialog.findViewById(R.id.comment_rating_rb)).setRating(stars);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The dialog closes on confirm even when the text is empty, so a refusal can only be seen
        // in the rows and in the stored list.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCommentWithStarsShowsAtTheTopAndIsKeptButNoTextIsRefused() throws Exception {
        storeComments(2);
        open(() -> { });
        Await.until(() -> rows() == 1);

        // The empty post with five stars must add nothing, so only the second post raises the list
        // from one row to two.
        post("", 5);
        post("好用", 4.5f);
        Await.until(() -> rows() == 2);
        View top = ((ViewGroup) host.findViewById(R.id.elastic_rows)).getChildAt(0);
        // The new comment goes above the stored one and shows the signed-in mobile. Its 4.5 stars
        // are shown and stored as a whole 4.
        assertEquals("好用", text(top, R.id.comment_content));
        assertEquals("13800000000", text(top, R.id.comment_user));
        assertEquals(4f, ((RatingBar) top.findViewById(R.id.comment_grade)).getRating(), 0);
        // The two kept comments are the stored one plus "好用", newest at index 0, with the account
        // taken from the saved settings.
        JSONArray kept = backend.server.state.getJSONObject("comments").getJSONArray("app1");
        assertEquals(2, kept.length());
        assertEquals("好用", kept.getJSONObject(0).getString("content"));
        assertEquals(4, kept.getJSONObject(0).getInt("grade"));
        assertEquals("zhangsan", kept.getJSONObject(0).getString("account"));
    }
}
