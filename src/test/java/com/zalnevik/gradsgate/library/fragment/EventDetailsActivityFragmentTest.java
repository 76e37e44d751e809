/*
 * Checks the event details screen against backend events. Joining and leaving an event toggles the
 * label between Join and Going and updates the attendee set. The map button passes the event's
 * coordinates and name. A video plays in the player, or through an embedded page for a YouTube
 * link. Company and workshop tabs are shown only for the lists an event has. A join on an event
 * deleted after the screen opened leaves it at Join. A like answered after the screen is destroyed
 * is dropped. Helpers create events with default fields plus extra name/value pairs, open the
 * screen until its title shows, and bind list rows by hand to find one by text.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.SignedInTestCase;
import com.zalnevik.gradsgate.library.activity.EventDetailsActivity;
import com.zalnevik.gradsgate.library.activity.MapsActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.activity.VideoPlayerActivity;
import com.zalnevik.gradsgate.library.activity.YoutubeActivity;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventDetailsActivityFragmentTest extends SignedInTestCase {

    /** Creates an event with the usual fields and any more (name, value, ...). */
    private static Map<String, Object> event(String token, String name, String... more) {
        // Flat name/value pairs, with the extra pairs appended after these defaults. lat 24.7 and
        // lng 46.6 are the values the map intent is checked against later.
        List<String> fields = new ArrayList<>(Arrays.asList("name", name, "location", "Grand Hotel", "body", "Come along",
                "start_date", "2031-07-01", "start_time", "19:00", "end_date", "2031-07-01", "end_time", "23:00",
                "lat", "24.7", "lng", "46.6"));
        fields.addAll(Arrays.asList(more));
        return createPost(token, "event", fields.toArray(new String[0]));
    }

    public static EventDetailsActivity open(Intent intent) {
        // The title view must exist and have text before the event's details count as loaded.
        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.postTitleTextView) != null
                && ((TextView) activity.findViewById(R.id.postTitleTextView)).getText().length() > 0);
        return activity;
    }

    private static EventDetailsActivity open(Map<String, Object> event) {
        return open(new Intent().putExtra("eventId", (String) event.get("id")));
    }

    /** Binds each row of the list and returns the first one showing the text, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, String text) {
        // Each position gets a fresh holder that is created and bound directly, so no layout pass
        // is needed. With a null adapter the loop does not run and the result is null.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (findText(holder.itemView, text) != null) return holder.itemView;
        }
        return null;
    }

    private static Set<?> attendees(Map<String, Object> event) {
        // The backend's own attendee set for the event, read live by the waits below.
        return (Set<?>) event.get("attendees");
    }

    @Test
    public void joinAndLeaveAnEventFromTheListAndSeeItsAttendeesAndMap() {
        String owner = backend.seedUser("events-owner@example.com", "secret1");
        Map<String, Object> event = event(owner, "Gala Night");
        // The owner joins first, so the attendee list has one entry before the guest opens the
        // screen.
        NetworkController.getInstance().joinEvent((String) event.get("id"), owner, (status, e) -> { });
        waitFor(() -> attendees(event).size() == 1);
        // The screen is used as the guest, who is not yet attending.
        signIn("events-guest@example.com");
        Object guest = backend.userByEmail("events-guest@example.com").get("id");

        NewMainActivity main = JobsListFragmentTest.openTab(R.id.nav_events);
        Intent details = JobsListFragmentTest.openRow(main, "Gala Night");
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        EventDetailsActivity activity = open(details);
        RecyclerView people = activity.findViewById(R.id.eventPeopleRecyclerView);
        waitFor(() -> people.getAdapter().getItemCount() == 1);
        assertNotNull(row(people, "Demo User"));

        TextView join = activity.findViewById(R.id.joinEventTextView);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        waitFor(() -> "Going".equals(join.getText().toString()));
        assertTrue(attendees(event).contains(guest));
        join.performClick();
        waitFor(() -> "Join".equals(join.getText().toString()));
        assertFalse(attendees(event).contains(guest));

        // The intent's extras are named lat, lon and name, filled from the event's lat, lng and
        // name fields.
        activity.findViewById(R.id.mapImageView).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(24.7, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(46.6, map.getDoubleExtra("lon", 0), 1e-9);
        assertEquals("Gala Night", map.getStringExtra("name"));
    }

    @Test
    public void aVideoPlaysInThePlayerOrOnYoutube() {
        String token = signIn("events-video@example.com");
        Map<String, Object> talk = event(token, "Recorded Talk");
        // The video fields are written straight into the backend's event maps after the events are
        // created.
        talk.put("video_url", "http://media.example/talk.mp4");
        Map<String, Object> stream = event(token, "Streamed Talk");
        stream.put("video_url", "https://www.youtube.com/watch?v=abc123&t=5");
        // The is_video flag sends this event to YoutubeActivity instead of the player.
        stream.put("is_video", "1");

        EventDetailsActivity player = open(talk);
        player.findViewById(R.id.playImageView).performClick();
        Intent video = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example/talk.mp4", video.getStringExtra("videoUrl"));

        EventDetailsActivity youtube = open(stream);
        youtube.findViewById(R.id.playImageView).performClick();
        Intent intent = shadowOf(youtube).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), intent.getComponent().getClassName());
        YoutubeActivity page = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The watch link with v=abc123 and t=5 is loaded as the embed URL for abc123, and the t
        // parameter is dropped.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCompaniesAndWorkshopsTabsShowTheirListsFromTheBackend() {
        String token = signIn("events-tabs@example.com");
        // The job post supplies the company, title and website that the job fair's companies tab
        // should list.
        Map<String, Object> job = createPost(token, "job", "job_title", "Tab Auditor", "company", "Initech Conf",
                "body", "Audits", "website", "https://initech.example/fair");
        Map<String, Object> fair = event(token, "Job Fair", "is_company_listing", "1");
        Map<String, Object> talks = event(token, "Tech Talks", "workshops[0][name]", "Kotlin 101", "workshops[0][url]", "https://talks.example/kotlin",
                "workshops[0][start_date]", "2031-07-01 10:00", "workshops[0][end_date]", "2031-07-01 12:00");

        EventDetailsActivity activity = open(fair);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The job fair has no workshops, so tab 2 is hidden while tab 1, companies, is used.
        assertEquals(View.GONE, tabs.getTabAt(2).view.getVisibility());
        tabs.getTabAt(1).select();
        View companies = activity.findViewById(R.id.layoutCompanyList);
        assertEquals(View.VISIBLE, companies.getVisibility());
        RecyclerView list = companies.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Initech Conf") != null);
        View section = row(list, "Initech Conf");
        // The job line reads the job title, a spaced dash and the apply-now string, and tapping it
        // starts a screen with the job's id in the eventId extra.
        findText(section, "Tab Auditor  -  " + activity.getString(R.string.apply_now)).performClick();
        assertEquals(job.get("id"), shadowOf(activity).getNextStartedActivity().getStringExtra("eventId"));
        // The join button opens the company's website as the intent's data.
        section.findViewById(R.id.btnJoin).performClick();
        assertEquals("https://initech.example/fair", shadowOf(activity).getNextStartedActivity().getDataString());
        // A like redraws the screen; the tabs stay as they were.
        activity.findViewById(R.id.viewLike).performClick();
        // The like button being enabled again is taken to mean the like's answer was handled.
        waitFor(() -> activity.findViewById(R.id.viewLike).isEnabled());
        assertEquals(3, tabs.getTabCount());

        EventDetailsActivity workshopsOnly = open(talks);
        tabs = workshopsOnly.findViewById(R.id.tablayout);
        // The talks event has workshops but no company listing, so tab 1 is hidden and the
        // companies layout stays gone.
        assertEquals(View.GONE, tabs.getTabAt(1).view.getVisibility());
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, workshopsOnly.findViewById(R.id.layoutCompanyList).getVisibility());
        RecyclerView workshops = workshopsOnly.findViewById(R.id.layoutWorkshopsList).findViewById(R.id.recyclerView);
        waitFor(() -> row(workshops, "Kotlin 101") != null);
    }

    @Test
    public void aFailedJoinKeepsTheStatus() {
        String owner = backend.seedUser("events-gone-owner@example.com", "secret1");
        Map<String, Object> event = event(owner, "Cancelled Party");
        signIn("events-gone@example.com");
        EventDetailsActivity activity = open(event);
        // A one-element array lets the callback lambda set the flag. It is true only if the delete
        // returned no error.
        boolean[] deleted = {false};
        NetworkController.getInstance().deletePost((String) event.get("id"), owner, e -> deleted[0] = e == null);
        waitFor(() -> deleted[0]);

        TextView join = activity.findViewById(R.id.joinEventTextView);
        join.performClick();
        // Waits until the button is enabled after the click, then expects the label still at Join
        // and no attendee recorded.
        waitFor(join::isEnabled);
        assertEquals("Join", join.getText().toString());
        assertTrue(attendees(event).isEmpty());
    }

    @Test
    public void aLikeAnsweredAfterLeavingTheScreenIsDropped() {
        Map<String, Object> event = event(signIn("events-leave@example.com"), "Short Visit");
        ActivityController<EventDetailsActivity> controller = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra("eventId", (String) event.get("id"))).setup();
        waitFor(() -> controller.get().findViewById(R.id.postTitleTextView) != null
                && ((TextView) controller.get().findViewById(R.id.postTitleTextView)).getText().length() > 0);
        controller.get().findViewById(R.id.viewLike).performClick();
        // The activity is destroyed right after the like click, before the answer comes back.
        controller.pause().stop().destroy();
        // Half a second passes so the like's answer can arrive after destruction. The test has no
        // assertion and checks only that the run completes.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
