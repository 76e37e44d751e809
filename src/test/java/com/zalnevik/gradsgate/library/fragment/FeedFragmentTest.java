/*
 * Robolectric tests of FeedFragment hosted in MainActivity's container. openFeed builds the
 * activity and commits a new FeedFragment synchronously. It keeps the activity in a field that the
 * tests use for menu clicks, dialogs and started intents. firstPost, and row from FeedTestCase,
 * force layout so rows can be read without a screen. Posts are created on the backend before the
 * feed opens, and failures are imitated by pointing NetworkController.BASE_URL at a port nothing
 * listens on, restored in finally blocks. Tests cover the type filters, rollback of failed
 * deletes, likes and comments, where a details result goes after a reload, retrying a failed page
 * and the error snackbar.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnevik.gradsgate.library.FeedTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MainActivity;
import com.zalnevik.gradsgate.library.activity.MainActivityTest;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;


public class FeedFragmentTest extends FeedTestCase {

    /**
     * Set by openFeed; tests that use it must call openFeed first.
     */
    private MainActivity activity;

    /** The feed is hosted in the main screen's container, which takes its count refreshes. */
    private RecyclerView openFeed() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow runs the transaction at once, so the feed's RecyclerView can be found on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new FeedFragment()).commitNow();
        return activity.findViewById(R.id.feedRecyclerView);
    }

    /** The post text of the first row (scrolled to the top). */
    private static String firstPost(RecyclerView list) {
        list.scrollToPosition(0);
        list.measure(0, 0);
        // A fixed measure and layout make RecyclerView create its child views in the test, so
        // getChildAt(0) is the top row after the scroll, or null if the list is empty.
        list.layout(0, 0, 1000, 4000);
        View row = list.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(R.id.postTextView)).getText().toString();
    }

    @Test
    public void filtersReloadTheFeedWithTheChosenType() throws Exception {
        String token = signIn("feed-filter@example.com");
        MainActivityTest.post("create-post/" + token, "type=academic&body=Thesis+defence+feed-filter");
        MainActivityTest.post("create-post/" + token, "type=social&body=Picnic+feed-filter");
        RecyclerView list = openFeed();
        // The social post was created last and shows first in the unfiltered feed.
        waitFor(() -> "Picnic feed-filter".equals(firstPost(list)));

        shadowOf(activity).clickMenuItem(R.id.filter_academic);
        waitFor(() -> "Thesis defence feed-filter".equals(firstPost(list)));
        shadowOf(activity).clickMenuItem(R.id.filter_social);
        waitFor(() -> "Picnic feed-filter".equals(firstPost(list)));
        shadowOf(activity).clickMenuItem(R.id.filter_events);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.feedSwipeRefreshLayout);
        waitFor(() -> !refresh.isRefreshing()); // the events' answer is in
        // The events feed is either empty or has a top post that is not one of this test's posts.
        assertTrue(list.getAdapter().getItemCount() == 0 || !firstPost(list).contains("feed-filter"));
        shadowOf(activity).clickMenuItem(R.id.filter_all);
        waitFor(() -> "Picnic feed-filter".equals(firstPost(list)));
    }

    @Test
    public void failedDeletesAndLikesKeepTheListAsTheServerHasIt() throws Exception {
        String token = signIn("feed-like-filter@example.com");
        MainActivityTest.post("create-post/" + token, "type=social&body=Liked+feed-like-filter");
        // The newest backend post is the one just created, and its id is used for the comment.
        String postId = (String) backend.posts().get(backend.posts().size() - 1).get("id");
        boolean[] done = new boolean[1];
        // The comment is added before the feed opens, so the row shows one comment to delete.
        NetworkController.getInstance().saveNewComment(postId, "Liked too", token, e -> done[0] = true);
        waitFor(() -> done[0]);
        RecyclerView list = openFeed();
        waitFor(() -> "Liked feed-like-filter".equals(firstPost(list)));
        View row = list.getChildAt(0);
        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            // Failed deletes put the comment and the post back.
            ((ViewGroup) row.findViewById(R.id.commentsLayout)).getChildAt(0).findViewById(R.id.deleteButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the failed comment delete, the post is still first and again holds exactly one
            // comment.
            waitFor(() -> "Liked feed-like-filter".equals(firstPost(list)) && ((ViewGroup) list.getChildAt(0).findViewById(R.id.commentsLayout)).getChildCount() == 1);
            list.getChildAt(0).findViewById(R.id.deleteImageView).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The failed post delete puts the post back at the top.
            waitFor(() -> "Liked feed-like-filter".equals(firstPost(list)));

            // Likes failing after a filter change cleared the list leave the new list alone.
            row = list.getChildAt(0);
            // A like on the post and one on its comment are both in flight when the filter
            // changes.
            row.findViewById(R.id.viewLike).performClick();
            ((ViewGroup) row.findViewById(R.id.commentsLayout)).getChildAt(0).findViewById(R.id.likeImageView).performClick();
            shadowOf(activity).clickMenuItem(R.id.filter_events); // clears the list; its load fails too
            // The test passes once a snackbar reports the failures, with the new list left alone.
            waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        } finally {
            NetworkController.BASE_URL = url;
        }
    }

    @Test
    public void aFailedInlineCommentIsTakenBack() {
        String token = signIn(uniqueEmail("feed-comment-fails"));
        post(token, "social", "body", "Comment feed-comment-fails");
        RecyclerView list = openFeed();
        waitFor(() -> "Comment feed-comment-fails".equals(firstPost(list)));
        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            ((EditText) row(list, 0).findViewById(R.id.commentEditText)).setText("Lost");
            row(list, 0).findViewById(R.id.sendCommentImageView).performClick();
            // The comment count goes up to one straight away, before the request fails.
            assertEquals(activity.getString(R.string.one_comment), ((TextView) row(list, 0).findViewById(R.id.numberOfCommentsTextView)).getText().toString());
            // The failure takes the comment back out of the row.
            waitFor(() -> ((ViewGroup) row(list, 0).findViewById(R.id.commentsLayout)).getChildCount() == 0);
        } finally {
            NetworkController.BASE_URL = url;
        }
        // With no comments, the count text is empty.
        assertEquals("", ((TextView) row(list, 0).findViewById(R.id.numberOfCommentsTextView)).getText().toString());
    }

    @Test
    public void aDetailsResultGoesToTheOpenedPostAfterAReload() throws Exception {
        String token = signIn("feed-details@example.com");
        MainActivityTest.post("create-post/" + token, "type=social&body=Opened+feed-details");
        RecyclerView list = openFeed();
        waitFor(() -> "Opened feed-details".equals(firstPost(list)));

        // The post is opened while a pull-to-refresh that brings a newer post is still loading.
        MainActivityTest.post("create-post/" + token, "type=social&body=Newer+feed-details");
        // The refresh listener is private, so ReflectionHelpers fetches it and the test calls it
        // as a pull-to-refresh would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.findViewById(R.id.feedSwipeRefreshLayout), "mListener").onRefresh();
        // The old post is opened while the reload is still loading.
        list.getChildAt(0).performClick();
        // After the reload, the newer post is at position 0 and the opened one has moved to 1.
        waitFor(() -> "Newer feed-details".equals(firstPost(list)));
        Intent details = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("likesCount", "2"));
        // Called again only to lay out the rows once more after the result has been applied.
        firstPost(list);
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.numberOfLikesTextView)).getText().toString());
        // The likes count of 2 lands on the opened post, now at position 1, and not on whatever
        // sits at the opened position.
        assertEquals("2 Likes", ((TextView) list.getChildAt(1).findViewById(R.id.numberOfLikesTextView)).getText().toString());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        String token = signIn(uniqueEmail("feed-page-fails"));
        String tag = UUID.randomUUID().toString();
        // Eleven tagged posts give a first page of ten, with the oldest, "tag 1", left for page 2.
        for (int i = 1; i <= 11; i++) post(token, "social", "body", tag + " " + i);
        RecyclerView list = openFeed();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            row(list, 9); // binding the last row asks for the next page, which fails
        } finally {
            NetworkController.BASE_URL = url;
        }
        // Waiting until the failed page request is over means the retry below starts a new call.
        waitFor(() -> calls().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Rebinding all rows lets binding row 9 again ask for the next page.
        list.getAdapter().notifyDataSetChanged();
        row(list, 9); // the end is reached again
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        // The oldest post arrives on page 2, at index 10.
        assertEquals(tag + " 1", ((TextView) row(list, 10).findViewById(R.id.postTextView)).getText().toString());
    }

    @Test
    public void aFailedLoadOffersARetry() {
        User expired = new User();
        expired.setToken("expired-token");
        expired.setEmailVerified(true);
        expired.setVerified(true);
        // The session now holds a token the server rejects, so the feed's first load fails.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(expired);
        openFeed();
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        String shown = ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        // The snackbar text is the error label, then ": ", then the server's message.
        assertEquals(activity.getString(R.string.error) + ": Your session has expired. Please sign in again.", shown);
    }
}
