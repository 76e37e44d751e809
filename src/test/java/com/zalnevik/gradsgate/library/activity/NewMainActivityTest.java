/*
 * Robolectric tests of the main screen, reached as a signed-in member would reach it. Each test
 * signs a member in against the backend from FeedTestCase. start() then builds DispatchActivity
 * and launches NewMainActivity with the intent DispatchActivity started. shown() drains the main
 * looper before it reads the container, so fragment changes that were committed asynchronously are
 * in place when the test checks them. Two tests change static state, AppUpdaterUtils.latestVersion
 * or the network answers in flight, and they restore or wait out that state before ending.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.FeedTestCase;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.fragment.JobsListFragment;
import com.zalnevik.gradsgate.library.fragment.MoreFragment;
import com.zalnevik.gradsgate.library.fragment.NewProfileFragment;
import com.zalnevik.gradsgate.library.fragment.SocialListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

public class NewMainActivityTest extends FeedTestCase {

    /**
     * Going through DispatchActivity gives the main screen the same intent the app would give it
     * after sign-in; setup() runs create, start and resume before the activity is returned.
     */
    private NewMainActivity start() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        return Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
    }

    private Fragment shown(NewMainActivity activity) {
        // Without idling, pending fragment transactions and posted work would not have run yet,
        // and the container could still hold the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the action view of a toolbar menu item; the badge TextView sits inside it, and
     * clicking this view is how a test taps the item.
     */
    private View badge(NewMainActivity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(item).getActionView();
    }

    @Test
    public void bottomNavigationSwitchesTabsAndMoreOpensTheProfile() {
        signIn(uniqueEmail("main-tabs"));
        NewMainActivity activity = start();
        assertTrue(shown(activity) instanceof SocialListFragment);

        activity.findViewById(R.id.nav_jobs).performClick();
        assertTrue(shown(activity) instanceof JobsListFragment);
        // The action bar subtitle follows the chosen tab, here the jobs label.
        assertEquals(activity.getString(R.string.jobs), activity.getSupportActionBar().getSubtitle());

        activity.findViewById(R.id.nav_more).performClick();
        assertTrue(shown(activity) instanceof MoreFragment);
        // A member without a photo gets the placeholder and the name on the card.
        assertEquals("Demo User", ((TextView) activity.findViewById(R.id.usernameTextView)).getText().toString());
        activity.findViewById(R.id.txtSeeYourProfile).performClick();
        assertTrue(shown(activity) instanceof NewProfileFragment);
        // Back from the profile returns to the more tab instead of leaving.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof MoreFragment);
        // The back press was handled inside the activity; it did not finish the main screen.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theProfileMayBeLeftBeforeItFailsToLoad() {
        String email = uniqueEmail("main-left");
        signIn(email);
        NewMainActivity activity = start();
        activity.findViewById(R.id.nav_more).performClick();
        shown(activity);
        login("expired-token", backend.userByEmail(email), true); // the session has expired meanwhile
        // The profile request starts here, with the token that will fail.
        activity.findViewById(R.id.txtSeeYourProfile).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Leaving right away means the profile's failure arrives after its fragment is gone.
        activity.onBackPressed(); // before the profile's answer
        activity.getSupportFragmentManager().executePendingTransactions();
        boolean[] later = {false}; // a later request's answer comes after the profile's
        // A second request with the same token is queued behind the first, so once its callback
        // has run, the profile's failed answer has also been delivered to a fragment that is no
        // longer shown.
        NewNetworkController.getInstance().getUserProfile("expired-token", (profile, e) -> {
            later[0] = true;
            // The callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });
        waitFor(() -> later[0]);
    }

    @Test
    public void theProfileMayBeLeftBeforeTheCvOpens() {
        signIn(uniqueEmail("main-left-cv"));
        NewMainActivity activity = start();
        activity.findViewById(R.id.nav_more).performClick();
        shown(activity);
        activity.findViewById(R.id.txtSeeYourProfile).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The CV request starts here, and the next line leaves the profile before it answers.
        activity.findViewById(R.id.btnCv).performClick();
        activity.onBackPressed(); // before the CV's answer
        activity.getSupportFragmentManager().executePendingTransactions();
        boolean[] later = {false}; // a later request's answer comes after the CV's
        // Same ordering trick as the profile test, on the older NetworkController, using the token
        // the session stored at sign-in.
        NetworkController.getInstance().getCVRequest(new SessionManager(activity).getUserToken(), (cv, e) -> later[0] = true);
        waitFor(() -> later[0]);
    }

    @Test
    public void toolbarBadgesShowTheUnreadCounts() {
        String token = signIn(uniqueEmail("main-badges"));
        String postId = post(token, "social", "body", "badge post");
        String other = backend.seedUser(uniqueEmail("main-liker"), "secret1");
        boolean[] liked = new boolean[1];
        // A like from a second seeded member gives the signed-in member exactly one unread
        // notification before the screen opens.
        NetworkController.getInstance().changeLikePostStatus(postId, other, e -> liked[0] = true);
        waitFor(() -> liked[0]);

        NewMainActivity activity = start();
        // Counts arrive asynchronously after start, so the badge text is polled until it reads
        // "1", the single like.
        waitFor(() -> ((TextView) badge(activity, R.id.nav_notifications).findViewById(R.id.menuItemBadgeTextView))
                .getText().toString().equals("1"));
        assertEquals(View.VISIBLE, badge(activity, R.id.nav_notifications).findViewById(R.id.menuItemBadgeTextView).getVisibility());
        // With no messages, the messages badge stays in the layout but is hidden (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, badge(activity, R.id.nav_messages).findViewById(R.id.menuItemBadgeTextView).getVisibility());

        // Tapping the notifications item opens NotificationsActivity; only the started intent's
        // class is checked.
        badge(activity, R.id.nav_notifications).performClick();
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionPromptsForTheUpdate() {
        signIn(uniqueEmail("main-update"));
        // The build gives the manifest no version name; the installed app is 1.0 here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0";
        // With no latest version known, starting the screen must not show any update dialog.
        AppUpdaterUtils.latestVersion = null;
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "999.0" is higher than the installed 1.0, so this start should raise the update prompt.
        AppUpdaterUtils.latestVersion = "999.0";
        // latestVersion is static, so the finally block resets it whatever happens, keeping later
        // tests free of the prompt.
        try {
            NewMainActivity activity = start();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        } finally {
            AppUpdaterUtils.latestVersion = null;
        }
    }

    @Test
    public void invitePromptSharesTheAppLinkFromMetaData() {
        signIn(uniqueEmail("main-invite"), false);
        NewMainActivity activity = start();
        // Once this member is signed in, the latest dialog is the invite prompt; its email button
        // starts a chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInviteEmail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real email intent in EXTRA_INTENT, and the shared text is the Play
        // Store link for the library's package id.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.zalnevik.gradsgate.library",
                email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
