/*
 * Opens PostActivity by post id against the test backend. With a seeded post, the screen shows it,
 * records a like, returns the count to its caller and opens the author's profile; with a post id
 * that does not exist, it finishes itself.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.FeedTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.Set;

public class PostActivityTest extends FeedTestCase {

    /**
     * Scans the backend's stored posts for the id and returns null when none matches.
     */
    private Map<String, Object> stored(String postId) {
        for (Map<String, Object> p : backend.posts()) if (p.get("id").equals(postId)) return p;
        return null;
    }

    @Test
    public void showsThePostLikesItAndOpensTheAuthor() {
        String author = backend.seedUser(uniqueEmail("post-author"), "secret1");
        String postId = post(author, "social", "body", "A post to open");
        signIn(uniqueEmail("post-reader"));

        PostActivity activity = Robolectric.buildActivity(PostActivity.class,
                new Intent().putExtra("eventId", postId)).setup().get();
        TextView body = activity.findViewById(R.id.postTextView);
        waitFor(() -> "A post to open".equals(body.getText().toString()));

        activity.findViewById(R.id.viewLike).performClick();
        // The like is sent asynchronously, so the test waits until the stored post's "likes" set
        // has one entry.
        waitFor(() -> ((Set<?>) stored(postId).get("likes")).size() == 1);
        assertEquals(activity.getString(R.string.one_like),
                ((TextView) activity.findViewById(R.id.numberOfLikesTextView)).getText().toString());
        // The screen sets RESULT_OK with "likesCount" as a string, which the opener can read to
        // update its count.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("likesCount"));

        activity.findViewById(R.id.usernameTextView).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        // Tapping the author name starts NewOtherProfileActivity with the post's "user_id" as the
        // "userId" extra.
        assertEquals(NewOtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(stored(postId).get("user_id"), profile.getStringExtra("userId"));
    }

    @Test
    public void aMissingPostClosesTheScreen() {
        signIn(uniqueEmail("post-missing"));
        // No post with this id is seeded, so the load fails and the screen finishes itself.
        PostActivity activity = Robolectric.buildActivity(PostActivity.class,
                new Intent().putExtra("eventId", "999999")).setup().get();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
