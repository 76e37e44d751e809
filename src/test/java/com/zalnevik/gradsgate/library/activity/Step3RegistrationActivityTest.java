/*
 * Tests the step 3 form, which lists fields loaded from the backend and saves the member's
 * answers. open fetches the step 3 data for a new signed-in member and passes it through a
 * parcelled intent, and the tests then fill fields by index and tap save. A save with enough
 * answers marks the user verified on the backend and restarts through DispatchActivity to
 * NewMainActivity. Too few answers or an expired session keeps the screen open.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.model.Step2Models.Step3Model_Base;
import com.zalnevik.gradsgate.library.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

public class Step3RegistrationActivityTest extends AppTestCase {

    /**
     * Opens step 3 as step 2 does after saving: the step 3 fields from the backend go in the "data"
     * extra, parcelled on the way as between two screens of the app.
     */
    private static Step3RegistrationActivity open(String email) {
        String token = Step2RegistrationActivityTest.signInNewUser(email);
        new SessionManager(RuntimeEnvironment.getApplication()).setIsVerified(true);
        // A one-slot array lets the callback hand the data out of the lambda, and the callback
        // returns null as its result.
        Step3Model_Base[] data = new Step3Model_Base[1];
        NewNetworkController.Companion.getInstance().getStep3Data(token, (d, e) -> {
            data[0] = d;
            return null;
        });
        // The fetch answers asynchronously, so the test waits for the slot to fill.
        waitFor(() -> data[0] != null);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back sends "data" through its Parcelable
        // code, as a change between two screens would.
        new Intent(RuntimeEnvironment.getApplication(), Step3RegistrationActivity.class).putExtra("data", data[0]).writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(Step3RegistrationActivity.class, intent).setup().get();
    }

    /**
     * Field rows sit in layoutContainer by index, and each row's txtTitle holds the answer text.
     */
    private static void answer(Step3RegistrationActivity a, int field, String text) {
        ((TextView) a.layoutContainer.getChildAt(field).findViewById(R.id.txtTitle)).setText(text);
    }

    /** Whether a view of the screen (a Snackbar included) shows this text. */
    private static boolean shows(Step3RegistrationActivity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searching the decor view also reaches a Snackbar, not only the form.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void savingStep3VerifiesTheUserAndOpensTheMainScreen() {
        String email = "step3-save@example.com";
        Step3RegistrationActivity a = open(email);
        // The backend returns three fields and asks for at least one answer.
        assertEquals(3, a.layoutContainer.getChildCount());
        assertEquals("Please enter at least 1 steps to check to let you verify", a.txtStepsToCheck.getText().toString());
        answer(a, 0, "A-77");
        // Field 1 stays empty, yet it is still saved with an empty value.
        answer(a, 2, "Dr. Noor");

        a.findViewById(R.id.saveButton).performClick();
        waitFor(() -> a.isFinishing());

        Map<String, Object> user = backend.userByEmail(email);
        assertEquals(true, user.get("verified"));
        // All three fields are sent with their ids; the ids print as 1.0 because the stored record
        // holds them as doubles.
        assertEquals("[{id=1.0, value=A-77}, {id=2.0, value=}, {id=3.0, value=Dr. Noor}]", user.get("step3").toString());
        Intent dispatch = shadowOf(a).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        DispatchActivity router = Robolectric.buildActivity(DispatchActivity.class, dispatch).setup().get();
        assertEquals(NewMainActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooFewAnswersOrAFailedSaveKeepTheUserOnStep3() {
        String email = "step3-refused@example.com";
        Step3RegistrationActivity a = open(email);
        // With no answers, the screen refuses the save and shows the required-fields message.
        a.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, "At least 1 field or fields required"));

        answer(a, 1, "2017");
        User stale = new User();
        stale.setToken("no-such-token");
        // A login with an unknown token makes the save fail with the session-expired message.
        new SessionManager(a).setLogin(stale);
        a.findViewById(R.id.saveButton).performClick();
        waitFor(() -> shows(a, "Your session has expired. Please sign in again."));
        assertFalse(a.isFinishing());
        // The refused save leaves the user unverified and starts no screen.
        assertEquals(false, backend.userByEmail(email).get("verified"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
