/*
 * Exercises email login with a wrong password, then the right one, and with a blank password. The
 * screen is reached the way a user reaches it, from the sign-in choice, so LoginActivity gets the
 * same intent that screen started for a result.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestCase {

    /**
     * Opens the choice screen, taps login and builds LoginActivity from the intent started for a
     * result.
     */
    static LoginActivity start() {
        MainLoginActivity main = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        main.findViewById(R.id.loginTextView).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void logIn(Activity a, String email, String password) {
        ((EditText) a.findViewById(R.id.emailTextInputEditText)).setText(email);
        ((EditText) a.findViewById(R.id.passwordTextInputEditText)).setText(password);
        a.findViewById(R.id.loginTextView).performClick();
    }

    /**
     * The snackbar is added asynchronously, so this waits for its text view before reading it.
     */
    private static String snackbar(Activity a) {
        waitFor(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void wrongThenRightPasswordStoresTheSession() {
        backend.seedUser("lee.7@example.com", "secret7");
        LoginActivity activity = start();
        logIn(activity, "lee.7@example.com", "wrong77");
        assertEquals("The email or password is incorrect.", snackbar(activity));
        // A failed login must leave no session behind.
        assertFalse(new SessionManager(activity).isLoggedIn());

        logIn(activity, "lee.7@example.com", "secret7");
        waitFor(activity::isFinishing);
        // A successful login finishes the screen with result code 2001.
        assertEquals(2001, shadowOf(activity).getResultCode());
        SessionManager session = new SessionManager(activity);
        assertTrue(session.isLoggedIn());
        assertEquals("lee.7@example.com", session.getEmail());
        // The seeded user is reported as verified in the saved session.
        assertTrue(session.isVerified());
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        LoginActivity activity = start();
        // A password of a single space is treated as empty and refused before any request.
        logIn(activity, "lee.7@example.com", " ");
        assertEquals("insert your password", snackbar(activity));
        assertFalse(activity.isFinishing());
    }
}
