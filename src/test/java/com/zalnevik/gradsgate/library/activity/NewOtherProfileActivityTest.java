/*
 * Tests another member's profile screen: the header and connection count, the connect button
 * through accept and remove, the message dialog, and a rotation. Shared helpers seed members and
 * read the backend's connection records. They drive connection requests through NetworkController
 * with a member's token and wait until the backend shows the change. The screen is opened through
 * the userId extra and counted as ready once its connect view is enabled.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class NewOtherProfileActivityTest extends AppTestCase {

    /**
     * Returns the text of the view with this id; a view that is not a TextView fails the cast.
     */
    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first connection record whose from is a's id and whose to is b's id, or null if
     * there is none; direction matters, so b to a is a separate record.
     */
    public static Map<String, Object> connection(Map<String, Object> a, Map<String, Object> b) {
        for (Map<String, Object> c : backend.connections()) {
            if (c.get("from").equals(a.get("id")) && c.get("to").equals(b.get("id"))) return c;
        }
        return null;
    }

    /** The other member asks the signed-in one to connect, through the app's own request. */
    public static void requestFrom(Map<String, Object> from, Map<String, Object> to) {
        // Sent with from's token to to's id, so the backend records a request from from to to; the
        // callback does nothing and the wait polls the backend instead.
        NetworkController.getInstance().profileConnectRequest((String) to.get("id"), (String) from.get("token"), (r, e) -> { });
        waitFor(() -> connection(from, to) != null);
    }

    /** Makes the two members connected: a asks, b accepts. */
    public static void befriend(Map<String, Object> a, Map<String, Object> b) {
        requestFrom(a, b);
        // The same call sent back the other way, with b's token to a's id, moves the pending
        // record to accepted, and the wait polls the a-to-b record for that state.
        NetworkController.getInstance().profileConnectRequest((String) a.get("id"), (String) b.get("token"), (r, e) -> { });
        waitFor(() -> "accepted".equals(connection(a, b).get("state")));
    }

    /**
     * Returns the most recently added fragment, which is how the screen's dialogs are reached; it
     * throws if the manager holds none.
     */
    public static Fragment top(androidx.fragment.app.FragmentActivity activity) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static NewOtherProfileActivity open(Map<String, Object> other) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewOtherProfileActivity.class)
                .putExtra("userId", (String) other.get("id"));
        NewOtherProfileActivity activity = Robolectric.buildActivity(NewOtherProfileActivity.class, intent).setup().get();
        // The connect view being enabled is the signal that the profile has loaded.
        waitFor(() -> activity.findViewById(R.id.connectView).isEnabled());
        return activity;
    }

    @Test
    public void showsTheMemberAndAcceptsThenRemovesTheConnection() {
        Map<String, Object> me = Members.seed(backend, "np-me@example.com", "Nora", "Viewer");
        Map<String, Object> other = Members.seed(backend, "np-other@example.com", "Omar", "Shown");
        Map<String, Object> friend = Members.seed(backend, "np-friend@example.com", "Fay", "Friend");
        // other gets one accepted connection, with friend, so its count reads 1.
        befriend(friend, other);
        // The pending request from other to me is why the button offers Accept.
        requestFrom(other, me);
        Members.signIn(me);

        NewOtherProfileActivity activity = open(other);
        assertEquals("Omar Shown", text(activity, R.id.usernameTextView));
        assertEquals("1 " + activity.getString(R.string.connections), text(activity, R.id.connectionsCountTextView));
        assertEquals("Accept", text(activity, R.id.connectTextView));

        // Their connections open in a dialog.
        activity.findViewById(R.id.connectionsCountView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the dialog is the newest fragment.
        DialogFragment dialog = (DialogFragment) top(activity);
        RecyclerView names = dialog.getView().findViewById(R.id.connectionsRecyclerView);
        assertEquals(1, names.getAdapter().getItemCount());
        dialog.dismiss();

        // Accepting changes the button to Connected and the backend record to accepted.
        activity.findViewById(R.id.connectView).performClick();
        waitFor(() -> "Connected".equals(text(activity, R.id.connectTextView)));
        assertEquals("accepted", connection(other, me).get("state"));

        // A second tap on a connected member removes the link, and the record disappears instead
        // of changing state.
        activity.findViewById(R.id.connectView).performClick();
        waitFor(() -> "Connect".equals(text(activity, R.id.connectTextView)));
        assertEquals(null, connection(other, me));
    }

    @Test
    public void sendsAMessage() {
        Map<String, Object> me = Members.seed(backend, "nm-me@example.com", "Mia", "Sender");
        Map<String, Object> other = Members.seed(backend, "nm-other@example.com", "Rex", "Receiver");
        Members.signIn(me);
        NewOtherProfileActivity activity = open(other);

        activity.findViewById(R.id.messageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = top(activity);
        // A blank message is not sent.
        dialog.getView().findViewById(R.id.sendTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A blank message keeps the dialog open and sends nothing from me.
        assertTrue(dialog.isAdded());
        assertTrue(backend.messages().stream().noneMatch(m -> me.get("id").equals(m.get("from"))));
        ((TextView) dialog.getView().findViewById(R.id.messageTextInputEditText)).setText("  Hello Rex  ");
        dialog.getView().findViewById(R.id.sendTextView).performClick();
        // The dialog being removed marks the send as done.
        waitFor(() -> !dialog.isAdded());

        Map<String, Object> sent = backend.messages().get(backend.messages().size() - 1);
        assertEquals(me.get("id"), sent.get("from"));
        assertEquals(other.get("id"), sent.get("to"));
        assertEquals("Hello Rex", sent.get("body"));
    }

    @Test
    public void aRotationKeepsTheProfileSections() {
        Map<String, Object> me = Members.seed(backend, "nr-me@example.com", "Rui", "Viewer");
        Map<String, Object> other = Members.seed(backend, "nr-other@example.com", "Tia", "Turned");
        // Nationality id 2 must show as Egyptian after the recreate.
        other.put("nationality_id", "2");
        Members.signIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewOtherProfileActivity.class)
                .putExtra("userId", (String) other.get("id"));
        ActivityController<NewOtherProfileActivity> controller = Robolectric.buildActivity(NewOtherProfileActivity.class, intent).setup();
        // recreate tears the activity down and builds it again as a rotation does, so the new
        // instance has to fill its sections again.
        NewOtherProfileActivity activity = controller.recreate().get();
        waitFor(() -> "Egyptian".equals(text(activity, R.id.nationalityTextView)));
    }
}
