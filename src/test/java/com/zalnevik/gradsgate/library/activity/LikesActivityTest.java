/*
 * Checks the list of members who liked a post, and its empty state. A second seeded member likes
 * one post through the app's network client, another post is left unliked, and LikesActivity is
 * opened on each through the postId extra.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.FeedTestCase;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LikesActivityTest extends FeedTestCase {

    private LikesActivity open(String postId) {
        return Robolectric.buildActivity(LikesActivity.class, new Intent().putExtra("postId", postId)).setup().get();
    }

    @Test
    public void listsWhoLikedThePostOrShowsTheEmptyView() {
        String liker = backend.seedUser(uniqueEmail("likes-other"), "secret1");
        String token = signIn(uniqueEmail("likes"));
        String liked = post(token, "social", "body", "liked");
        String unliked = post(token, "social", "body", "not liked");
        // A one-element array lets the callback mark completion from inside the lambda.
        boolean[] done = new boolean[1];
        // The like is made for liker, so the list should hold that member and not the signed-in
        // author.
        NetworkController.getInstance().changeLikePostStatus(liked, liker, e -> done[0] = true);
        waitFor(() -> done[0]);

        LikesActivity activity = open(liked);
        RecyclerView list = activity.findViewById(R.id.likesRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Demo User", ((TextView) row(list, 0).findViewById(R.id.usernameTextView)).getText().toString());
        // The empty view stays hidden once a row is shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        LikesActivity empty = open(unliked);
        waitFor(() -> empty.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // With an empty result the spinner is hidden as well as the empty view shown.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.progressBar).getVisibility());
    }
}
