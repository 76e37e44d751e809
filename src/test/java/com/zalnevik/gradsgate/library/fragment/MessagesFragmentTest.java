/*
 * Seeds two members through the backend and exchanges messages using the app's own send request.
 * It then opens the messages screen from the main screen's menu and checks the conversation list,
 * the read flags and the chat that a row starts. A member with no messages gets the empty view
 * instead. send is shared with the notifications test.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.ChatActivity;
import com.zalnevik.gradsgate.library.activity.MessagesActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class MessagesFragmentTest extends AppTestCase {

    /** Sends a message through the app's own request, with the sender's token. */
    public static void send(Map<String, Object> from, Map<String, Object> to, String body) {
        // send blocks until the backend's message count grows past the count taken before the
        // call, because the request completes asynchronously and its callback is empty.
        int before = backend.messages().size();
        NetworkController.getInstance().sendNewMessage((String) to.get("id"), body, (String) from.get("token"), e -> { });
        waitFor(() -> backend.messages().size() > before);
    }

    private static MessagesActivity open(NewMainActivity main) {
        // The menu click only records the next activity. MessagesActivity is then built from that
        // intent so it receives the same extras.
        shadowOf(main).clickMenuItem(R.id.nav_messages);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MessagesActivity.class, next).setup().get();
    }

    @Test
    public void listsConversationsMarksThemReadAndOpensTheChat() {
        Map<String, Object> me = Members.seed(backend, "ms-me@example.com", "Max", "Reader");
        Map<String, Object> other = Members.seed(backend, "ms-other@example.com", "Uma", "Writer");
        send(me, other, "Hi Uma");
        send(other, me, "Hello Max");
        NewMainActivity main = AlumniStudentsFragmentTest.openAlumniTab(me);
        MessagesActivity activity = open(main);
        RecyclerView list = activity.findViewById(R.id.messagesRecyclerView);
        // Waits for a single conversation row covering both messages, and for every message
        // addressed to me to be marked read, which shows that opening the screen marks them read.
        waitFor(() -> list.getAdapter().getItemCount() == 1
                && backend.messages().stream().allMatch(m -> !me.get("id").equals(m.get("to")) || Boolean.TRUE.equals(m.get("read"))));
        // Idling lays out the list so that the view holder at position 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Uma Writer", ((TextView) row.findViewById(R.id.usernameTextView)).getText().toString());
        assertEquals("Hello Max", ((TextView) row.findViewById(R.id.messageTextView)).getText().toString());

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the other member's id, passed in the conversationId extra.
        assertEquals(other.get("id"), chat.getStringExtra("conversationId"));
    }

    @Test
    public void noConversationsShowsTheEmptyView() {
        Map<String, Object> me = Members.seed(backend, "ms-none@example.com", "Ned", "Quiet");
        MessagesActivity activity = open(AlumniStudentsFragmentTest.openAlumniTab(me));
        waitFor(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.messagesProgressBar).getVisibility() != View.VISIBLE);
    }
}
