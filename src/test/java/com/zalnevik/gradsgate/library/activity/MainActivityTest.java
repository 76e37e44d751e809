/*
 * Tests the drawer-based main screen. It checks that each drawer item shows its fragment and
 * subtitle, that unread counts appear on the drawer items, and that logout asks before signing
 * out. It also checks that a member whose email turns out unverified is sent away. Fragment checks
 * idle the main looper first because fragment transactions are committed through it. The data the
 * screen fetches comes from the shared backend, seeded through backend and the post helper.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.fragment.AlumniStudentsFragment;
import com.zalnevik.gradsgate.library.fragment.ConnectionsFragment;
import com.zalnevik.gradsgate.library.fragment.EventListFragment;
import com.zalnevik.gradsgate.library.fragment.JobsListFragment;
import com.zalnevik.gradsgate.library.fragment.MessagesFragment;
import com.zalnevik.gradsgate.library.fragment.NotificationsFragment;
import com.zalnevik.gradsgate.library.fragment.ProfileFragment;
import com.zalnevik.gradsgate.library.fragment.SocialListFragment;
import com.zalnevik.gradsgate.library.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {

    /** Posts a form to the stand-in backend as another user would. */
    public static void post(String path, String form) throws Exception {
        // Sends the form to the backend's base URL joined with path; submit may throw, which is
        // why the helper declares Exception.
        submit(backend.baseUrl() + path, form);
    }

    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment shown(MainActivity activity) {
        // Runs pending main looper work so that committed fragment transactions take effect before
        // the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the badge text held in the action view of the drawer item with this id.
     */
    private static String count(MainActivity activity, int item) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        return ((TextView) menu.findItem(item).getActionView()).getText().toString();
    }

    @Test
    public void drawerOpensEachScreenUnderItsSubtitle() {
        signIn("main-drawer@example.com");
        MainActivity activity = start(null);
        // With no launch extras the screen starts on the social feed.
        assertTrue(shown(activity) instanceof SocialListFragment);
        assertEquals("Demo User", ((TextView) activity.findViewById(R.id.fullUserNameTextView)).getText().toString());
        assertEquals("main-drawer@example.com", ((TextView) activity.findViewById(R.id.emailTextView)).getText().toString());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The three arrays run in parallel, each index giving a drawer item, the fragment it must
        // show and its subtitle; home comes last, so the loop ends on the starting screen.
        int[] items = {R.id.nav_jobs, R.id.nav_events, R.id.nav_profile, R.id.nav_alumni_students,
                R.id.nav_notifications, R.id.nav_messages, R.id.nav_connections, R.id.nav_home};
        Class<?>[] screens = {JobsListFragment.class, EventListFragment.class, ProfileFragment.class, AlumniStudentsFragment.class,
                NotificationsFragment.class, MessagesFragment.class, ConnectionsFragment.class, SocialListFragment.class};
        int[] subtitles = {R.string.jobs, R.string.events, R.string.profile, R.string.alumni_and_students,
                R.string.notifications, R.string.messages, R.string.manage_connections, R.string.home};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction fires the item as a tap would, through the navigation
            // listener.
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i], shown(activity).getClass());
            assertEquals(activity.getString(subtitles[i]), activity.getSupportActionBar().getSubtitle().toString());
        }
    }

    @Test
    public void unreadCountsShowOnTheDrawerItems() throws Exception {
        String other = backend.seedUser("main-counts-other@example.com", "secret1");
        signIn("main-counts@example.com");
        // Reads the id the backend gave the signed-in member, so the other member's requests can
        // be addressed to them.
        String me = (String) backend.userByEmail("main-counts@example.com").get("id");
        // The other member sends this member one message and one connection request.
        post("send-message/" + other, "receiver_id=" + me + "&body=Hi");
        post("connect/" + other, "user_id=" + me);

        // A notification launch opens its screen and fetches the counts.
        MainActivity activity = start(new Intent().putExtra("onesignal_data_type", "users_connected"));
        assertTrue(shown(activity) instanceof ConnectionsFragment);
        assertEquals(activity.getString(R.string.manage_connections), activity.getSupportActionBar().getSubtitle().toString());
        // After one message and one request, the wait expects badges of 1 for connections and
        // messages and 2 for notifications.
        waitFor(() -> "1".equals(count(activity, R.id.nav_connections)) && "1".equals(count(activity, R.id.nav_messages))
                && "2".equals(count(activity, R.id.nav_notifications)));
    }

    @Test
    public void logoutAsksThenSignsOutAndRoutesToDispatch() {
        signIn("main-logout@example.com");
        MainActivity activity = start(null);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The confirm dialog appears only after the menu action settles on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming runs the logout, and the idle after it lets that work finish before the
        // session is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertEquals(DispatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnverifiedEmailLeavesTheMainScreenForTheVerificationPage() {
        signIn("main-unverified@example.com");
        // Changes the member's backend record after sign-in, so only data fetched from the backend
        // shows the email as unverified.
        backend.userByEmail("main-unverified@example.com").put("isEmailVerified", false);
        MainActivity activity = start(null);
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), next.getComponent().getClassName());
        // The verification link goes to the dispatch screen in the url extra.
        assertTrue(next.getStringExtra("url").contains("verify-email"));
    }
}
