/*
 * Drives OtherProfileActivity in Robolectric against the test backend, and each test seeds members
 * and signs one in before the screen starts. The profile data arrives asynchronously, so the tests
 * wait for userDataView to turn visible, or for the error Snackbar, before they read views. The
 * tests cover the shown fields and the connect request, the message dialog across a recreate, and
 * an unknown member id with its retry.
 */
package com.zalnevik.gradsgate.library.activity;

import static com.zalnevik.gradsgate.library.activity.NewOtherProfileActivityTest.text;
import static com.zalnevik.gradsgate.library.activity.NewOtherProfileActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.dialog.NewMessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class OtherProfileActivityTest extends AppTestCase {

    /**
     * Runs the activity through setup, so it is resumed when returned; the "userId" extra picks
     * the member to show.
     */
    private static OtherProfileActivity open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class).putExtra("userId", userId);
        return Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheProfileAndConnects() {
        Map<String, Object> me = Members.seed(backend, "op-me@example.com", "Ola", "Viewer");
        Map<String, Object> other = Members.seed(backend, "op-other@example.com", "Pia", "Profiled");
        // The phone assertion below expects this number, so it is put on the seeded record before
        // the screen loads it.
        other.put("mobile", "555-0101");
        Members.signIn(me);
        OtherProfileActivity activity = open((String) other.get("id"));
        waitFor(() -> activity.findViewById(R.id.userDataView).getVisibility() == View.VISIBLE);
        assertEquals("Pia Profiled", text(activity, R.id.usernameTextView));
        assertEquals("Pia", text(activity, R.id.firstNameTextView));
        assertEquals("555-0101", text(activity, R.id.phoneNumberTextView));
        assertEquals("Connect", text(activity, R.id.connectTextView));

        activity.findViewById(R.id.connectTextView).performClick();
        // The connect request is answered asynchronously: the label turns to "Pending", and the
        // backend's connection between the two members then holds the state "pending".
        waitFor(() -> "Pending".equals(text(activity, R.id.connectTextView)));
        assertEquals("pending", NewOtherProfileActivityTest.connection(me, other).get("state"));
    }

    @Test
    public void aRecreatedMessageDialogCloses() {
        Map<String, Object> other = Members.seed(backend, "op-talk@example.com", "Tia", "Talker");
        Members.signIn(Members.seed(backend, "op-asker@example.com", "Ari", "Asker"));
        // The intent has no component, and buildActivity targets it at OtherProfileActivity; the
        // controller is kept so the activity can be recreated later.
        ActivityController<OtherProfileActivity> controller = Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent().putExtra("userId", (String) other.get("id"))).setup();
        waitFor(() -> controller.get().findViewById(R.id.userDataView).getVisibility() == View.VISIBLE);
        controller.get().findViewById(R.id.messageTextView).performClick();
        // Idling the main looper lets the dialog's fragment transaction run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(controller.get()) instanceof NewMessageDialog);
        // Recreating replaces the activity, and the test expects that no NewMessageDialog is left
        // among the new instance's fragments.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NewMessageDialog));
    }

    @Test
    public void anUnknownMemberShowsTheErrorWithRetry() {
        Members.signIn(Members.seed(backend, "op-lost@example.com", "Lu", "Lost"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class).putExtra("userId", "no-such-user");
        ActivityController<OtherProfileActivity> controller = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup();
        OtherProfileActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        String shown = ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
        // endsWith allows other text before the message in the Snackbar.
        assertTrue(shown, shown.endsWith("This user does not exist."));
        // With no member loaded, the data stays hidden and connect stays disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.userDataView).getVisibility());
        assertTrue(!activity.findViewById(R.id.connectTextView).isEnabled());

        // A retry whose answer comes after the user left is dropped.
        activity.findViewById(R.id.snackbar_action).performClick();
        // The activity is destroyed right after the retry click, so the retry's answer arrives
        // with no screen.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 500;
        // Waits 500 ms for that late answer to come in; nothing is asserted after this, so the
        // test fails only if something throws in that time.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
