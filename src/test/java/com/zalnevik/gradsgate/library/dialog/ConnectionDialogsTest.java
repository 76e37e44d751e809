/*
 * Checks the two dialogs that list a user's connections. A profile's connections dialog opens from
 * the connections count and is dropped on rotation. The event invite dialog keeps its event across
 * a rotation, reports a failed send with a toast and stays open, and on a good send adds the
 * chosen connection to the event's invited set. Helpers seed a mutual connection through raw
 * POSTs, find a showing dialog fragment by type, and force a RecyclerView layout so its first row
 * exists.
 */
package com.zalnevik.gradsgate.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MainActivity;
import com.zalnevik.gradsgate.library.activity.MainActivityTest;
import com.zalnevik.gradsgate.library.activity.OtherProfileActivity;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;

public class ConnectionDialogsTest extends AppTestCase {

    /** Connects two users through the backend; returns the first one's token. */
    private static String connected(String a, String b) throws Exception {
        // Only b is seeded directly. a comes from signIn, whose token is both the return value and
        // the path segment of a's connect request.
        String tokenB = backend.seedUser(b, "secret1");
        String tokenA = signIn(a);
        // Each side posts a connect request naming the other's backend id, so the two users end up
        // connected in both directions.
        MainActivityTest.post("connect/" + tokenA, "user_id=" + backend.userByEmail(b).get("id"));
        MainActivityTest.post("connect/" + tokenB, "user_id=" + backend.userByEmail(a).get("id"));
        return tokenA;
    }

    /**
     * Returns the first attached fragment of the given type, or null if none is attached. The
     * tests use null to mean the dialog is closed.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Measuring and laying out the list by hand makes it create child views without a real layout
     * pass, so child 0 is the first row. This returns null if the adapter is empty.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    @Test
    public void anotherProfilesConnectionsOpenInTheirDialog() throws Exception {
        connected("dialogs-list-a@example.com", "dialogs-list-b@example.com");
        // Opens b's profile while a is signed in, so the list should hold a single entry.
        Intent intent = new Intent().putExtra("userId", (String) backend.userByEmail("dialogs-list-b@example.com").get("id"));
        ActivityController<OtherProfileActivity> controller = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup();
        OtherProfileActivity activity = controller.get();
        TextView count = activity.findViewById(R.id.connectionsCountTextView);
        // A count starting with "1 " shows the profile's connections have loaded.
        waitFor(() -> count.getText().toString().startsWith("1 "));
        count.performClick();
        // Running queued main-looper tasks lets the dialog's fragment transaction commit before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = find(activity, ProfileConnectionsDialog.class).getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.emptyView).getVisibility());
        View row = firstRow(dialog.findViewById(R.id.connectionsRecyclerView));
        assertEquals("Demo User", ((TextView) row.findViewById(R.id.usernameTextView)).getText().toString());

        // A rotation closes the dialog, whose list is not kept; the count opens it again.
        OtherProfileActivity turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing reopens the dialog after recreate, so the new activity must have no such
        // fragment.
        assertEquals(null, find(turned, ProfileConnectionsDialog.class));
        TextView again = turned.findViewById(R.id.connectionsCountTextView);
        waitFor(() -> again.getText().toString().startsWith("1 "));
        again.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(turned, ProfileConnectionsDialog.class));
    }

    @Test
    public void connectionsAreInvitedToAnEvent() throws Exception {
        String token = connected("dialogs-invite-a@example.com", "dialogs-invite-b@example.com");
        MainActivityTest.post("create-post/" + token, "type=event&name=Reunion&start_date=2030-01-01");
        // The event just created is the last entry in the backend's post list. Its map is read
        // again at the end to see the invite.
        Map<String, Object> event = backend.posts().get(backend.posts().size() - 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectionDialog.newInstance((String) event.get("id")).show(controller.get().getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog keeps its event through a rotation.
        MainActivity activity = controller.recreate().get();
        View dialog = find(activity, ConnectionDialog.class).getView();
        // The send button appears only once the dialog has its connections, so the wait also
        // ensures the row below exists.
        waitFor(() -> dialog.findViewById(R.id.sendButton).getVisibility() == View.VISIBLE);
        // Selects the first and only connection as the invitee.
        firstRow(dialog.findViewById(R.id.connectionsRecyclerView)).performClick();
        // A send that fails says so and leaves the dialog open.
        String base = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            // The toast count is taken before the click, so the wait ends only on a toast shown by
            // this send.
            int shown = ShadowToast.shownToastCount();
            dialog.findViewById(R.id.sendButton).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
        } finally {
            NetworkController.BASE_URL = base;
        }
        // The failure toast is any text other than the done string.
        assertNotEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(activity, ConnectionDialog.class));
        // The URL is restored, so the same click now reaches the backend and should show the done
        // toast.
        dialog.findViewById(R.id.sendButton).performClick();
        waitFor(() -> activity.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        Object invitee = backend.userByEmail("dialogs-invite-b@example.com").get("id");
        // The backend keeps the invited ids in a set inside the event map, and this wait reads it
        // until it holds b's id.
        waitFor(() -> ((Set<?>) event.get("invited")).contains(invitee));
    }
}
