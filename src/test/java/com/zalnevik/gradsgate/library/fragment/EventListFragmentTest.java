/*
 * Seeds one event and one job through the backend, opens the events tab of the main screen and
 * checks three things: only the event is listed, its row shows the location, and the action bar
 * subtitle names the tab.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.SignedInTestCase;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;

import org.junit.Test;

public class EventListFragmentTest extends SignedInTestCase {

    @Test
    public void theEventsTabListsTheBackendsEventsOnly() {
        String token = signIn("events-list@example.com");
        createPost(token, "event", "name", "Career Fair", "location", "Expo Center", "body", "Meet employers",
                "start_date", "2031-06-01", "start_time", "10:00", "end_date", "2031-06-02", "end_time", "16:00");
        // The job is the negative case and must not show up in the events list.
        createPost(token, "job", "job_title", "Not An Event", "company", "Acme", "body", "x");
        NewMainActivity main = JobsListFragmentTest.openTab(R.id.nav_events);
        View list = main.findViewById(R.id.feedRecyclerView);

        waitFor(() -> findText(list, "Career Fair") != null);
        // findText returns the title's TextView, and its direct parent is taken as the row that
        // holds infoTextView.
        View row = (View) findText(list, "Career Fair").getParent();
        String info = ((TextView) row.findViewById(R.id.infoTextView)).getText().toString();
        assertTrue(info, info.contains("Expo Center"));
        assertNull(findText(list, "Not An Event"));
        assertEquals(main.getString(R.string.events), main.getSupportActionBar().getSubtitle());
    }
}
