/*
 * Exercises the comments screen against the backend. Comments are seeded through
 * NetworkController, CommentsActivity is opened with a postId extra, and the tests check the list,
 * the send button, which rows offer delete, and what the list shows after requests fail. Failures
 * are forced by pointing the static NetworkController.BASE_URL at an unreachable port, and it is
 * restored in finally because later tests share that field.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.FeedTestCase;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CommentsActivityTest extends FeedTestCase {

    /**
     * Counts only the backend's comments whose post_id matches. It lets a test wait until a sent
     * comment has reached the server, not just the list.
     */
    private long commentsOn(String postId) {
        return backend.comments().stream().filter(c -> postId.equals(c.get("post_id"))).count();
    }

    @Test
    public void listsTheCommentsAndAddsOne() {
        // The first comment is saved with this other user's token, so the signed-in user does not
        // own it; that is why row 0 later has no delete button while the user's own row 1 does.
        String other = backend.seedUser(uniqueEmail("comments-other"), "secret1");
        String token = signIn(uniqueEmail("comments"));
        String postId = post(token, "social", "body", "talk about it");
        boolean[] done = new boolean[1];
        NetworkController.getInstance().saveNewComment(postId, "First!", other, e -> done[0] = true);
        waitFor(() -> done[0]);

        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("postId", postId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("First!", ((TextView) row(list, 0).findViewById(R.id.commentTextView)).getText().toString());

        EditText field = activity.findViewById(R.id.addCommentEditText);
        field.setText("  ");
        // Text that is only whitespace counts as empty, so the send icon is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.addCommentImageView).getVisibility()); // empty: no send
        field.setText("Second");
        activity.findViewById(R.id.addCommentImageView).performClick();
        // Waits for both the server and the list, so the assertions below see the final state.
        waitFor(() -> commentsOn(postId) == 2 && list.getAdapter().getItemCount() == 2);
        assertEquals("Second", ((TextView) row(list, 1).findViewById(R.id.commentTextView)).getText().toString());
        // A successful send clears the input field.
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void failedRequestsLeaveTheCommentsAsTheServerHasThem() {
        String token = signIn(uniqueEmail("comments-failing"));
        String postId = post(token, "social", "body", "talk about it");
        boolean[] done = new boolean[1];
        NetworkController.getInstance().saveNewComment(postId, "Mine", token, e -> done[0] = true);
        waitFor(() -> done[0]);
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("postId", postId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        String url = NetworkController.BASE_URL;
        // Nothing listens on port 1 of localhost, so every request fails quickly.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            // A like in flight is locked on a redraw; when it fails the row shows the old count.
            row(list, 0).findViewById(R.id.likeImageView).performClick();
            // Rebinding the rows while the like is still pending checks that the disabled state
            // survives a redraw.
            list.getAdapter().notifyDataSetChanged();
            assertFalse(row(list, 0).findViewById(R.id.likeImageView).isEnabled());
            // The count text goes back to starting with "0 " once the failed like is rolled back.
            waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.numberOfLikeTextView)).getText().toString().startsWith("0 "));

            // A failed delete puts the comment back; a failed send takes the new one out.
            row(list, 0).findViewById(R.id.deleteButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The failed delete restores the row, so the count returns to 1.
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            ((EditText) activity.findViewById(R.id.addCommentEditText)).setText("Unsent");
            activity.findViewById(R.id.addCommentImageView).performClick();
            // The optimistic new row is removed again after the failure, which leaves 1.
            waitFor(() -> list.getAdapter().getItemCount() == 1);
        } finally {
            // Restored even when an assertion fails, because BASE_URL is static.
            NetworkController.BASE_URL = url;
        }
    }
}
