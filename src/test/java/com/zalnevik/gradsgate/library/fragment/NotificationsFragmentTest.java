/*
 * Creates three notifications for one member through the app's own requests: a comment on their
 * post, a request from another member and a message. It then checks the toolbar badge count, the
 * notifications list and where each row leads, and that the badge drops to zero once the main
 * screen reloads. badge reads the count text from a menu item's action view, and row fetches a
 * laid-out list item.
 */
package com.zalnevik.gradsgate.library.fragment;

import static com.zalnevik.gradsgate.library.activity.NewOtherProfileActivityTest.requestFrom;
import static com.zalnevik.gradsgate.library.fragment.MessagesFragmentTest.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MessagesActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.activity.NotificationsActivity;
import com.zalnevik.gradsgate.library.activity.PostActivity;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.Map;

public class NotificationsFragmentTest extends AppTestCase {

    /**
     * The badge is a TextView inside the action view of the toolbar menu item, so its count is
     * compared as a string such as "3".
     */
    private static String badge(NewMainActivity main, int item) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return ((TextView) toolbar.getMenu().findItem(item).getActionView().findViewById(R.id.menuItemBadgeTextView)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsOpensEachKindAndResetsTheBadge() {
        Map<String, Object> me = Members.seed(backend, "nt-me@example.com", "Nia", "Notified");
        Map<String, Object> other = Members.seed(backend, "nt-other@example.com", "Otto", "Active");
        NetworkController.getInstance().saveNewPost(Collections.emptyList(), Collections.singletonMap("body", "My news"),
                "social", (String) me.get("token"), e -> { });
        // saveNewPost runs asynchronously, so the test waits for a post owned by me and then takes
        // its id for the comment.
        waitFor(() -> backend.posts().stream().anyMatch(p -> me.get("id").equals(p.get("user_id"))));
        String postId = (String) backend.posts().stream().filter(p -> me.get("id").equals(p.get("user_id"))).findFirst().get().get("id");
        NetworkController.getInstance().saveNewComment(postId, "Nice", (String) other.get("token"), e -> { });
        // Waiting for the comment's notification before sending the request and the message keeps
        // the three in a known order, which the row positions below rely on.
        waitFor(() -> backend.notifications().stream().anyMatch(n -> me.get("id").equals(n.get("user_id"))));
        requestFrom(other, me);
        send(other, me, "Hi Nia");
        waitFor(() -> backend.notifications().stream().filter(n -> me.get("id").equals(n.get("user_id"))).count() == 3);

        NewMainActivity main = AlumniStudentsFragmentTest.openAlumniTab(me);
        waitFor(() -> "3".equals(badge(main, R.id.nav_notifications)));
        shadowOf(main).clickMenuItem(R.id.nav_notifications);
        Intent next = shadowOf(main).getNextStartedActivity();
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.notificationsRecyclerView);
        // The list is ready once three rows are shown and no notification of mine still has
        // is_read "0", which means opening the screen marked them all read.
        waitFor(() -> list.getAdapter().getItemCount() == 3
                && backend.notifications().stream().noneMatch(n -> me.get("id").equals(n.get("user_id")) && "0".equals(n.get("is_read"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Otto Active sent you a message.", ((TextView) row(list, 0).findViewById(R.id.descriptionTextView)).getText().toString());

        // Newest first: the message opens the messages, the request's sender opens his profile, the comment opens the post.
        row(list, 0).performClick();
        assertEquals(MessagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // For the request row, the click goes to the name view rather than to the row itself.
        row(list, 1).findViewById(R.id.usernameTextView).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.get("id"), profile.getStringExtra("userId"));
        row(list, 2).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // The comment row starts PostActivity with the post id in the eventId extra.
        assertEquals(postId, post.getStringExtra("eventId"));

        // Back on the main screen, the feed asks for the counts again when it loads, and the badge is gone.
        main.findViewById(R.id.nav_home).performClick();
        waitFor(() -> "0".equals(badge(main, R.id.nav_notifications)));
    }
}
