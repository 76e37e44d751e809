/*
 * Robolectric tests of the alumni/students search tab inside NewMainActivity. Members are seeded
 * on the backend through Members, the tab is opened with selectPage, and each search sets the name
 * field and clicks the search view. rows() only counts once the real AlumniStudentAdapter has
 * replaced the skeleton. A failing network is imitated by pointing the static
 * NetworkController.BASE_URL at a port nothing listens on. Answers are made to arrive out of order
 * by Gate, a local HTTP relay that holds each request until it is opened. Each test that changes
 * BASE_URL restores it in a finally block.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.DispatchActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.adapter.list.AlumniStudentAdapter;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

public class AlumniStudentsFragmentTest extends AppTestCase {

    /** Signs in, goes from DispatchActivity to the main screen and opens the alumni/students tab. */
    public static NewMainActivity openAlumniTab(Map<String, Object> me) {
        Members.signIn(me);
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent main = shadowOf(dispatch).getNextStartedActivity();
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        // Switching the tab commits a fragment transaction, and the looper is idled so the tab's
        // views exist on return.
        activity.selectPage(R.id.nav_alumni_students);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(NewMainActivity activity) {
        return activity.findViewById(R.id.alumniStudentsRecyclerView);
    }

    /** Rows of the real adapter (the skeleton's placeholder rows count as none). */
    private static int rows(NewMainActivity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        // Returning -1 while the skeleton adapter is shown keeps it apart from a real empty result
        // of 0, so a wait for 0 rows only passes once the search has answered.
        return adapter instanceof AlumniStudentAdapter ? adapter.getItemCount() : -1;
    }

    private static void search(NewMainActivity activity, String name) {
        ((TextView) activity.findViewById(R.id.nameTextInputEditText)).setText(name);
        // The search runs when the search view is clicked, not while the name is typed.
        activity.findViewById(R.id.searchTextView).performClick();
    }

    @Test
    public void searchByNamePagesAndConnects() {
        Map<String, Object> me = Members.seed(backend, "alumni-me@example.com", "Alma", "Searcher");
        // Eleven members share one surname, so their results span a first page of ten and a second
        // page of one.
        for (int i = 0; i < 11; i++) {
            Members.seed(backend, "alumni-" + i + "@example.com", "Pagename" + i, "Qwertalumni");
        }
        NewMainActivity activity = openAlumniTab(me);
        // The lower-case query still finds members named "Qwertalumni".
        search(activity, "qwertalumni");
        RecyclerView list = list(activity);
        // The first page (10 rows) arrives; binding its last row asks for page 2.
        waitFor(() -> rows(activity) == 10);
        list.scrollToPosition(9);
        // Eleven means the one-row second page has been appended.
        waitFor(() -> rows(activity) == 11);

        // Connect from the first row: the row shows the server's new status, the backend holds the request.
        list.scrollToPosition(0);
        // Idling lets the rows scrolled back into view be bound before their views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.actionCardView).performClick();
        waitFor(() -> "Pending".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.connectTextView)).getText().toString()));
        // The newest connection on the backend is the one just made from row 0.
        Map<String, Object> last = backend.connections().get(backend.connections().size() - 1);
        assertEquals(me.get("id"), last.get("from"));
        assertEquals("pending", last.get("state"));

        // A connect that fails puts the row's status back.
        String status = ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.connectTextView)).getText().toString();
        String base = NetworkController.BASE_URL;
        // Nothing listens on localhost port 1, so the connect request fails to connect.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actionCardView).performClick();
            // The snackbar shows that the failure has been handled; BASE_URL is restored right
            // after, whatever happens.
            waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        } finally {
            NetworkController.BASE_URL = base;
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(status, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.connectTextView)).getText().toString());

        // Tapping a row opens that member's profile.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the id of the member that row 0's connection went to.
        assertEquals(last.get("to"), profile.getStringExtra("userId"));
    }

    @Test
    public void aNewSearchWhileConnectingKeepsTheRequest() {
        Map<String, Object> me = Members.seed(backend, "alumni-new-search@example.com", "New", "Searcher");
        Members.seed(backend, "alumni-new-search-a@example.com", "Ann", "Zqconnect");
        NewMainActivity activity = openAlumniTab(me);
        search(activity, "zqconnect");
        waitFor(() -> rows(activity) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.actionCardView).performClick();
        // The list is replaced before the connect answers, so the answer arrives for a row that is
        // no longer shown.
        search(activity, "zqnobody"); // before the connect answer comes back
        waitFor(() -> rows(activity) == 0);
        search(activity, "zqconnect");
        waitFor(() -> rows(activity) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Searching again reloads the member from the server, and "Pending" shows the request
        // still reached the backend.
        assertEquals("Pending", ((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.connectTextView)).getText().toString());
    }

    /** Holds each GET until opened, then answers it with the backend's answer, so an earlier request can answer last. */
    private static final class Gate implements Closeable {
        /**
         * Port 0 lets the system pick a free port.
         */
        final ServerSocket socket = new ServerSocket(0);
        /**
         * A single-count latch: every held request waits on it, and one countDown releases them
         * all.
         */
        final CountDownLatch open = new CountDownLatch(1);

        Gate(String backendUrl) throws IOException {
            // Each accepted client gets its own thread, so several requests can be held at the
            // same time; accept throws once the socket is closed, which ends the loop.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket client = socket.accept();
                        new Thread(() -> answer(client, backendUrl)).start();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
        }

        /**
         * The address ends in "/api/", the same form as BASE_URL, so request paths look alike at
         * the gate and at the backend.
         */
        String url() {
            return "http://localhost:" + socket.getLocalPort() + "/api/";
        }

        private void answer(Socket client, String backendUrl) {
            try (Socket c = client) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                // The path is the request line's second token; for example "GET /api/search
                // HTTP/1.1" gives "/api/search".
                String path = in.readLine().split(" ")[1];
                while (!in.readLine().isEmpty()) ;
                // Headers are skipped up to the blank line, and the request body is not read.
                open.await();
                // An absolute path resolved against the backend URL keeps the backend's host and
                // port and takes the request's path. The "\A" delimiter makes next() return the
                // whole response as one string.
                byte[] body = new Scanner(new URL(new URL(backendUrl), path).openStream(), "UTF-8").useDelimiter("\\A").next()
                        .getBytes(StandardCharsets.UTF_8);
                OutputStream out = c.getOutputStream();
                // Content-Length counts UTF-8 bytes, and "Connection: close" ends each exchange
                // after a single answer.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void close() throws IOException {
            // The latch is released before the socket closes, so no handler thread stays blocked
            // after the test.
            open.countDown();
            socket.close();
        }
    }

    @Test
    public void theFirstSearchAnsweringLastDoesNotReplaceTheList() throws Exception {
        Members.signIn(Members.seed(backend, "late-me@example.com", "La", "Te"));
        Members.seed(backend, "late-a@example.com", "Ann", "Zqlate");
        Members.seed(backend, "late-b@example.com", "Bo", "Other");
        // The activity is built directly, without DispatchActivity, since the session is already
        // stored.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        String base = NetworkController.BASE_URL;
        try (Gate gate = new Gate(base)) {
            NetworkController.BASE_URL = gate.url();
            activity.selectPage(R.id.nav_alumni_students); // the tab's first search, of every member, waits at the gate
            shadowOf(Looper.getMainLooper()).idle();
            // Only the tab's first load goes through the gate; BASE_URL is restored at once, so
            // the search below goes straight to the backend and answers first.
            NetworkController.BASE_URL = base;
            search(activity, "zqlate");
            waitFor(() -> rows(activity) == 1);
            // Releasing the gate lets the older, all-members answer arrive last.
            gate.open.countDown();
            // Waiting until no call is running makes sure the late answer has been delivered
            // before the check.
            waitFor(() -> calls().runningCallsCount() == 0);
        } finally {
            NetworkController.BASE_URL = base;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds the one "zqlate" match, so the late answer did not replace it.
        assertEquals(1, rows(activity));
    }

    @Test
    public void graduationYearFilterNarrowsTheSearch() {
        Map<String, Object> me = Members.seed(backend, "filter-me@example.com", "Fil", "Ter");
        // The two matching members get different graduation years on their backend records.
        Members.seed(backend, "filter-a@example.com", "Old", "Zxfilter").put("batch_of", "2001");
        Members.seed(backend, "filter-b@example.com", "New", "Zxfilter").put("batch_of", "2010");
        NewMainActivity activity = openAlumniTab(me);

        // The year picker lists the years the search options give; picking one sets the filter.
        waitFor(() -> {
            activity.findViewById(R.id.graduationTextInputEditText).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        int year = 0;
        while (!"2010".equals(picker.getListView().getAdapter().getItem(year).toString())) year++;
        picker.getListView().performItemClick(null, year, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The clear icon appears once a year filter is set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graduationDeleteImageView).getVisibility());

        search(activity, "zxfilter");
        waitFor(() -> rows(activity) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.usernameTextView);
        // Only the member graduating in 2010 is left in the results.
        assertEquals("New Zxfilter", name.getText().toString());

        // Clearing the year widens the search again.
        activity.findViewById(R.id.graduationDeleteImageView).performClick();
        search(activity, "zxfilter");
        // Without the year, both members match again.
        waitFor(() -> rows(activity) == 2);
    }

    @Test
    public void aRecreatedTabSearchesAgain() {
        Members.signIn(Members.seed(backend, "alumni-turn@example.com", "Tu", "Rner"));
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        controller.get().selectPage(R.id.nav_alumni_students);
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, a count of 0 or more means the new instance has run a search and shows
        // the real adapter.
        NewMainActivity activity = controller.recreate().get();
        waitFor(() -> rows(activity) >= 0);
    }
}
