/*
 * Robolectric tests that drive the main screen's post feed against the test case's `backend`,
 * checking both what the rows show and what the backend stores. Each test signs in, creates posts
 * with `post`, then calls `openFeed` before anything that reads `activity` or `feed()`. Tests then
 * click rows and wait with `waitFor` for the asynchronous answers. Failures are forced by pointing
 * the static `NetworkController.BASE_URL` at a port where nothing listens. Each such test restores
 * it in `finally`, because the field is shared by every later test.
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

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.FeedTestCase;
import com.zalnevik.gradsgate.library.activity.CommentsActivity;
import com.zalnevik.gradsgate.library.activity.LikesActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.activity.PostActivity;
import com.zalnevik.gradsgate.library.adapter.list.FeedAdapter;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;


public class PostListFragmentTest extends FeedTestCase {

    /**
     * Set by `openFeed` or directly by a test; `feed()` and the click checks read it, so it must
     * be set first.
     */
    private NewMainActivity activity;

    /**
     * Looked up on every call rather than cached, because a tab switch puts a different list on
     * screen while older references still point at the first one.
     */
    private RecyclerView feed() {
        return activity.findViewById(R.id.feedRecyclerView);
    }

    /** Opens the main screen and waits until the feed's first page replaced the skeleton. */
    private RecyclerView openFeed() {
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // All three conditions are needed: the adapter must be the feed's own `FeedAdapter`, it
        // must hold at least one post, and the refresh indicator must have stopped, so the first
        // page is fully bound.
        waitFor(() -> feed().getAdapter() instanceof FeedAdapter && feed().getAdapter().getItemCount() > 0
                && !((SwipeRefreshLayout) activity.findViewById(R.id.feedSwipeRefreshLayout)).isRefreshing());
        return feed();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Linear scan of the backend's stored posts by id; returns null when no post has that id,
     * which the delete test uses to see that a post is gone.
     */
    private Map<String, Object> stored(String postId) {
        for (Map<String, Object> p : backend.posts()) if (p.get("id").equals(postId)) return p;
        return null;
    }

    @Test
    public void feedLoadsPageByPageAndRefreshes() {
        String token = signIn(uniqueEmail("feed-pages"));
        // A random tag makes these posts' texts unique, so rows from other tests' posts cannot
        // match.
        String tag = UUID.randomUUID().toString();
        for (int i = 1; i <= 12; i++) post(token, "social", "body", tag + " " + i);

        RecyclerView list = openFeed();
        // Twelve posts exist but only ten are shown, so the first page holds ten, newest first:
        // row 0 is "tag 12".
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(tag + " 12", text(row(list, 0), R.id.postTextView));

        row(list, 9); // binding the last row asks for the next page
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        // After the second page loads, the list holds all twelve, and index 11 is the oldest, "tag
        // 1".
        assertEquals(tag + " 1", text(row(list, 11), R.id.postTextView));

        post(token, "social", "body", tag + " new");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.feedSwipeRefreshLayout);
        // `setRefreshing(true)` only shows the spinner and does not call the listener, so the test
        // reads the private `mListener` field and calls `onRefresh` itself, as a swipe would.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(tag + " new", text(row(list, 0), R.id.postTextView));
        // A refresh reloads only the first page, so the count drops back to 10 even though 13
        // posts now exist.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aDetailsResultGoesToTheOpenedPostAfterAReload() {
        String token = signIn(uniqueEmail("feed-details"));
        post(token, "social", "body", "opened");
        RecyclerView list = openFeed();

        // The post is opened while a pull-to-refresh that brings a newer post is still loading.
        post(token, "social", "body", "newer");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.feedSwipeRefreshLayout);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The click lands on "opened" while the refresh is still loading. Once the reload
        // finishes, "newer" takes row 0 and "opened" moves to row 1.
        row(list, 0).performClick();
        waitFor(() -> !swipe.isRefreshing());
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The details screen's result carries `likesCount` as the string "2". It must reach the
        // post that was clicked (now row 1), not whatever post now sits at the clicked position.
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("likesCount", "2"));
        assertEquals("newer", text(row(list, 0), R.id.postTextView));
        // A post with no likes shows an empty count, not "0 Likes".
        assertEquals("", text(row(list, 0), R.id.numberOfLikesTextView));
        assertEquals("2 Likes", text(row(list, 1), R.id.numberOfLikesTextView));
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        String token = signIn(uniqueEmail("feed-page-fails"));
        String tag = UUID.randomUUID().toString();
        // Eleven posts, so the second page holds exactly one post.
        for (int i = 1; i <= 11; i++) post(token, "social", "body", tag + " " + i);
        RecyclerView list = openFeed();
        String url = NetworkController.BASE_URL;
        // BASE_URL is restored right after binding, so only the request started inside `row(list,
        // 9)` uses the unreachable address.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            row(list, 9); // binding the last row asks for the next page, which fails
        } finally {
            NetworkController.BASE_URL = url;
        }
        // Waits until the HTTP client has no call running, then runs the main looper so the
        // failure callback has been handled before the retry.
        waitFor(() -> calls().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Rebinding every row makes row 9 bind again, which is what triggers the new page request.
        list.getAdapter().notifyDataSetChanged();
        row(list, 9); // the end is reached again
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        // The retried second page brings its single post to index 10.
        assertEquals(tag + " 1", text(row(list, 10), R.id.postTextView));
    }

    @Test
    public void jobsAndEventsTabsShowTheirKindOfPost() {
        String token = signIn(uniqueEmail("feed-kinds"));
        String job = "Job " + UUID.randomUUID();
        String event = "Event " + UUID.randomUUID();
        // `post` takes the kind, then field names and values in pairs.
        post(token, "job", "job_title", job, "company", "ACME", "job_type", "Full time", "email", "hr@acme.test");
        post(token, "event", "name", event, "start_date", "2030-01-02", "start_time", "10:00", "location", "Hall");
        RecyclerView list = openFeed();

        // Switching tabs shows another list, so the checks below use `feed()` again, while `list`
        // still refers to the first feed.
        activity.findViewById(R.id.nav_jobs).performClick();
        waitFor(() -> feed().getAdapter() instanceof FeedAdapter && feed().getAdapter().getItemCount() > 0);
        View jobRow = row(feed(), 0);
        assertEquals(job, text(jobRow, R.id.titleTextView));
        assertEquals(View.VISIBLE, jobRow.findViewById(R.id.applyTextView).getVisibility());

        activity.findViewById(R.id.nav_events).performClick();
        waitFor(() -> feed().getAdapter() instanceof FeedAdapter && feed().getAdapter().getItemCount() > 0);
        View eventRow = row(feed(), 0);
        assertEquals(event, text(eventRow, R.id.titleTextView));
        assertTrue(text(eventRow, R.id.infoTextView).startsWith("Hall\n"));
        // A row of the first feed keeps its title view hidden, unlike the job and event rows.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.titleTextView).getVisibility());
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndTheBackend() {
        String token = signIn(uniqueEmail("feed-like"));
        String postId = post(token, "social", "body", "like me");
        RecyclerView list = openFeed();

        row(list, 0).findViewById(R.id.viewLike).performClick();
        // Likes are stored as a set of users, so one click adds exactly one entry.
        waitFor(() -> ((Set<?>) stored(postId).get("likes")).size() == 1
                && activity.getString(R.string.one_like).equals(text(row(list, 0), R.id.numberOfLikesTextView))); // the row is redrawn on the answer

        row(list, 0).findViewById(R.id.viewLike).performClick();
        // The second click on the same control removes the like, and the count goes back to an
        // empty text.
        waitFor(() -> ((Set<?>) stored(postId).get("likes")).isEmpty() && text(row(list, 0), R.id.numberOfLikesTextView).isEmpty());

        row(list, 0).findViewById(R.id.numberOfLikesTextView).performClick();
        Intent likes = shadowOf(activity).getNextStartedActivity();
        assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());
        assertEquals(postId, likes.getStringExtra("postId"));
    }

    @Test
    public void commentInlineAndOpenAllComments() {
        String token = signIn(uniqueEmail("feed-comment"));
        String postId = post(token, "social", "body", "comment me");
        RecyclerView list = openFeed();

        // Sending with an empty field must not create a comment; the exact count of 1 below proves
        // that this click sent nothing.
        row(list, 0).findViewById(R.id.sendCommentImageView).performClick(); // empty: refused
        ((EditText) row(list, 0).findViewById(R.id.commentEditText)).setText("Nice one");
        row(list, 0).findViewById(R.id.sendCommentImageView).performClick();
        waitFor(() -> backend.comments().stream().anyMatch(c -> postId.equals(c.get("post_id"))));
        assertEquals(1, backend.comments().stream().filter(c -> postId.equals(c.get("post_id"))).count());
        // Runs the main looper so the row has been updated from the answer before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(list, 0);
        assertEquals(activity.getString(R.string.one_comment), text(row, R.id.numberOfCommentsTextView));
        // The new comment is the first child shown inline under the post.
        assertEquals("Nice one", text(((android.view.ViewGroup) row.findViewById(R.id.commentsLayout)).getChildAt(0), R.id.commentTextView));

        row.findViewById(R.id.numberOfCommentsTextView).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(postId, comments.getStringExtra("postId"));
    }

    @Test
    public void aFailedInlineCommentIsTakenBack() {
        String token = signIn(uniqueEmail("feed-comment-fails"));
        post(token, "social", "body", "comment me later");
        RecyclerView list = openFeed();
        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            ((EditText) row(list, 0).findViewById(R.id.commentEditText)).setText("Lost");
            row(list, 0).findViewById(R.id.sendCommentImageView).performClick();
            // Checked synchronously right after the click, before any answer. The comment is
            // counted as soon as it is sent.
            assertEquals(activity.getString(R.string.one_comment), text(row(list, 0), R.id.numberOfCommentsTextView));
            // When the request fails, the count goes back to empty and, as checked below, the
            // inline comment is removed.
            waitFor(() -> "".equals(text(row(list, 0), R.id.numberOfCommentsTextView)));
        } finally {
            NetworkController.BASE_URL = url;
        }
        assertEquals(0, ((ViewGroup) row(list, 0).findViewById(R.id.commentsLayout)).getChildCount());
    }

    @Test
    public void ownPostCanBeDeletedAndOthersOpenTheirProfile() {
        // The other user's post is created before this user's, so "delete me" is newest (row 0)
        // and "not yours" is row 1.
        String otherToken = backend.seedUser(uniqueEmail("feed-author"), "secret1");
        String otherPost = post(otherToken, "social", "body", "not yours");
        String token = signIn(uniqueEmail("feed-delete"));
        String mine = post(token, "social", "body", "delete me");
        RecyclerView list = openFeed();

        View other = row(list, 1);
        // Only the author's own posts show the delete icon.
        assertEquals(View.GONE, other.findViewById(R.id.deleteImageView).getVisibility());
        other.findViewById(R.id.usernameTextView).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened with the post's `user_id` as `userId`.
        assertEquals(stored(otherPost).get("user_id"), profile.getStringExtra("userId"));

        other.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
        // The post id is passed under the extra named `eventId`, even for a social post.
        assertEquals(otherPost, open.getStringExtra("eventId"));

        row(list, 0).findViewById(R.id.deleteImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(mine) == null);
        // With "delete me" gone, the other user's post moves up to row 0.
        assertEquals("not yours", text(row(list, 0), R.id.postTextView));
    }

    @Test
    public void failedDeletesPutTheCommentAndThePostBack() {
        String token = signIn(uniqueEmail("feed-delete-fails"));
        String postId = post(token, "social", "body", "keep me");
        // A one-element array lets the lambda record completion; the comment exists before the
        // feed opens, so row 0 shows it inline.
        boolean[] done = new boolean[1];
        NetworkController.getInstance().saveNewComment(postId, "Keep me too", token, e -> done[0] = true);
        waitFor(() -> done[0]);
        RecyclerView list = openFeed();
        int posts = list.getAdapter().getItemCount();
        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            ((ViewGroup) row(list, 0).findViewById(R.id.commentsLayout)).getChildAt(0).findViewById(R.id.deleteButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ((ViewGroup) row(list, 0).findViewById(R.id.commentsLayout)).getChildCount() == 1);
            row(list, 0).findViewById(R.id.deleteImageView).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the failed post delete, the list must return to its old size with "keep me"
            // back in row 0.
            waitFor(() -> list.getAdapter().getItemCount() == posts && "keep me".equals(text(row(list, 0), R.id.postTextView)));
        } finally {
            NetworkController.BASE_URL = url;
        }
    }

    @Test
    public void emptyAndFailedFeedsShowTheErrorView() {
        signIn(uniqueEmail("feed-empty"));
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Replaces the feed with a fragment whose post type matches nothing, so the loaded feed is
        // empty and the error view shows the fragment's message.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new NothingListFragment()).commitNow();
        waitFor(() -> activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feed().getVisibility());
        assertEquals(activity.getString(R.string.Be_the_first_to_share_your_thoughts),
                ((TextView) activity.findViewById(R.id.errorTextView)).getText().toString());

        // With a token the backend does not accept, the feed request fails. The error view shows,
        // and a snackbar starts with the error string and ": ".
        login("no-such-token", Collections.singletonMap("id", "0"), true);
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        TextView snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().startsWith(activity.getString(R.string.error) + ": "));
    }

    @Test
    public void disablePostHidesTheAddButton() throws Exception {
        signIn(uniqueEmail("feed-disable"));
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addFloatingActionButton).getVisibility());

        // Sets the `disablePost` meta-data flag in the package info; only an activity built
        // afterwards sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean("com.zalnevik.gradsgate.disablePost", true);
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.addFloatingActionButton).getVisibility());
    }

    /** A feed of a type no post has, for the empty state. */
    public static class NothingListFragment extends PostListFragment {
        /**
         * The setters ignore their values, so the getters keep returning the fixed type, image and
         * message.
         */
        @Override public String getType() { return "nothing"; }
        @Override public void setType(String value) { }
        @Override public int getErrorImage() { return R.drawable.ic_home; }
        @Override public void setErrorImage(int value) { }
        @Override public int getErrorMessage() { return R.string.Be_the_first_to_share_your_thoughts; }
        @Override public void setErrorMessage(int value) { }
        @Override public void openCreateView() { }
    }
}
