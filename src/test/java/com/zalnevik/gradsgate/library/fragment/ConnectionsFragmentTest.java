/*
 * Checks the connections screen opened from the main screen's menu. A pending request row offers
 * Accept and, once accepted, shows Connected. Removing a connection asks for confirmation before
 * deleting it in the backend and in the list. With no connections, the search button finishes the
 * screen with RESULT_OK, and the main screen then switches to the alumni-students tab. With eleven
 * connections, a next page that fails to load is requested again on the next bind of the last row.
 */
package com.zalnevik.gradsgate.library.fragment;

import static com.zalnevik.gradsgate.library.activity.NewOtherProfileActivityTest.befriend;
import static com.zalnevik.gradsgate.library.activity.NewOtherProfileActivityTest.connection;
import static com.zalnevik.gradsgate.library.activity.NewOtherProfileActivityTest.requestFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.ConnectionsActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ConnectionsFragmentTest extends AppTestCase {

    /** From the main screen's toolbar to the connections screen, as the user goes. */
    private static ConnectionsActivity open(NewMainActivity main) {
        // Clicking the menu item only records the started intent, so the test builds the
        // connections activity from that intent itself.
        shadowOf(main).clickMenuItem(R.id.nav_connections);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectionsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ConnectionsActivity.class, next).setup().get();
    }

    private static String action(RecyclerView list, int row) {
        // Reads the action label of a bound row. If the row has no view holder yet, this throws a
        // NullPointerException, so callers idle the main looper first.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.actionTextView)).getText().toString();
    }

    @Test
    public void acceptsAPendingRequestAndRemovesAConnection() {
        Map<String, Object> me = Members.seed(backend, "cn-me@example.com", "Cara", "Connected");
        Map<String, Object> asker = Members.seed(backend, "cn-asker@example.com", "Abe", "Asker");
        Map<String, Object> friend = Members.seed(backend, "cn-friend@example.com", "Flo", "Friend");
        // asker sends a pending request to me, and friend is already connected, which gives one
        // row of each kind.
        requestFrom(asker, me);
        befriend(me, friend);

        NewMainActivity main = AlumniStudentsFragmentTest.openAlumniTab(me);
        ConnectionsActivity activity = open(main);
        RecyclerView list = activity.findViewById(R.id.connectionsRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Running queued main-looper tasks lets the list lay out and bind both rows before their
        // labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Accept", action(list, 0));
        assertEquals("Connected", action(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.actionTextView).performClick();
        // Waits for the backend state to become accepted and for the first row's label to change.
        waitFor(() -> "accepted".equals(connection(asker, me).get("state")) && "Connected".equals(action(list, 0)));

        // Removing a connection asks first.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actionTextView).performClick();
        // The latest dialog is the confirmation shown by the click above, and its positive button
        // confirms the removal.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The connection row is gone from the backend and from the list, leaving only the accepted
        // asker.
        waitFor(() -> connection(me, friend) == null && list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Abe Asker", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.usernameTextView)).getText().toString());
    }

    @Test
    public void noConnectionsOffersTheSearchTab() {
        Map<String, Object> me = Members.seed(backend, "cn-alone@example.com", "Al", "Alone");
        NewMainActivity main = AlumniStudentsFragmentTest.openAlumniTab(me);
        // Moving the main screen to the home tab makes the later switch to the alumni-students tab
        // visible.
        main.selectPage(R.id.nav_home);
        ConnectionsActivity activity = open(main);
        waitFor(() -> activity.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.btnSearch).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The two activities are built separately, so the connections screen's result is handed to
        // the main screen by hand.
        shadowOf(main).receiveResult(new Intent(main, ConnectionsActivity.class), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_alumni_students,
                ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        Map<String, Object> me = Members.seed(backend, "cn-many@example.com", "Mo", "Many");
        // Eleven connections with a first page of ten rows means there is a second page to fetch.
        for (int i = 0; i < 11; i++) {
            Members.seed(backend, "cn-many-" + i + "@example.com", "Pal" + i, "Many");
            backend.connect("cn-many@example.com", "cn-many-" + i + "@example.com");
        }
        ConnectionsActivity activity = open(AlumniStudentsFragmentTest.openAlumniTab(me));
        RecyclerView list = activity.findViewById(R.id.connectionsRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        String base = NetworkController.BASE_URL;
        // With the URL broken, scrolling to row 9 binds the last row. That starts the next-page
        // request, which fails and shows a snackbar.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            list.scrollToPosition(9);
            waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        } finally {
            NetworkController.BASE_URL = base;
        }
        // The next bind of the last row asks for the same page again.
        list.getAdapter().notifyDataSetChanged();
        // After the URL is restored, the repeated request brings in the eleventh row.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }
}
