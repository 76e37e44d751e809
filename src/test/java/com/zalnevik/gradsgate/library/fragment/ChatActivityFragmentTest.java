/*
 * Checks the chat screen for one conversation. The first test has the send button follow whether
 * the reply text is blank, sends a trimmed reply that lands in the backend, and picks up a later
 * incoming message by polling. The second test has the screen reload its messages after
 * recreation, and takes a send that fails after the screen is destroyed back out of the list. Both
 * open the chat as the seeded user "me", with the other member's id as the conversation id, after
 * the other member has sent one message.
 */
package com.zalnevik.gradsgate.library.fragment;

import static com.zalnevik.gradsgate.library.fragment.MessagesFragmentTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.ChatActivity;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class ChatActivityFragmentTest extends AppTestCase {

    @Test
    public void sendsAReplyAndPollsForNewMessages() throws Exception {
        Map<String, Object> me = Members.seed(backend, "ch-me@example.com", "Cid", "Chatter");
        Map<String, Object> other = Members.seed(backend, "ch-other@example.com", "Val", "Talker");
        send(other, me, "Are you there?");
        Members.signIn(me);
        // The conversation is keyed by the other member's id, so the list starts with that one
        // incoming message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("conversationId", (String) other.get("id"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.messageRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Blank text keeps the send button off.
        TextView reply = activity.findViewById(R.id.replayTextInputEditText);
        reply.setText("   ");
        assertFalse(activity.findViewById(R.id.sendImageButton).isEnabled());
        reply.setText(" Yes, here ");
        assertTrue(activity.findViewById(R.id.sendImageButton).isEnabled());
        activity.findViewById(R.id.sendImageButton).performClick();
        // The field is cleared at once on click, before the backend answers.
        assertEquals("", reply.getText().toString());
        // The reply is stored trimmed: " Yes, here " is saved as "Yes, here".
        waitFor(() -> "Yes, here".equals(backend.messages().get(backend.messages().size() - 1).get("body")));
        assertEquals(2, list.getAdapter().getItemCount());

        // A message from the other member shows up on the next poll (every 10 s).
        send(other, me, "Great");
        // Fifteen seconds leaves room for one full 10 s poll. Each pass runs due main-looper tasks
        // so scheduled polls can fire, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecreatedChatReloadsAndAFailedSendIsTakenOut() {
        Map<String, Object> me = Members.seed(backend, "ch-me2@example.com", "Cid", "Chatter");
        Map<String, Object> other = Members.seed(backend, "ch-other2@example.com", "Val", "Talker");
        send(other, me, "Still there?");
        Members.signIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("conversationId", (String) other.get("id"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.messageRecyclerView)).getAdapter().getItemCount() == 1);
        // recreate builds a new activity and view tree, so the list is looked up again and must
        // reload to its one message.
        controller.recreate();
        RecyclerView list = controller.get().findViewById(R.id.messageRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The send fails after the screen was left.
        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            ((TextView) controller.get().findViewById(R.id.replayTextInputEditText)).setText("Lost");
            controller.get().findViewById(R.id.sendImageButton).performClick();
            // The activity is destroyed right after the click, so the failed answer arrives after
            // the screen is gone.
            controller.pause().stop().destroy();
            // After the failure the list must fall back to just the original message.
            waitFor(() -> list.getAdapter().getItemCount() == 1);
        } finally {
            NetworkController.BASE_URL = url;
        }
    }
}
