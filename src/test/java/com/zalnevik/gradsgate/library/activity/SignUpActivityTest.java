/*
 * Walks through sign-up from MainLoginActivity: filling the four fields and tapping sign up either
 * shows field errors, shows the backend's refusal, or creates the account, stores the session and
 * finishes with result 2001. Following that result through DispatchActivity leads to
 * WebViewActivity on the verify-email page, where the bridge's logout ends the session. The last
 * test destroys the screen before the answer comes back and checks that no session is stored.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SignUpActivityTest extends AppTestCase {

    /**
     * Set by start; a test reads it later to hand the sign-up result back to the login screen.
     */
    private MainLoginActivity main;
    private Intent signUp;

    private SignUpActivity start() {
        main = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        main.findViewById(R.id.signUpTextView).performClick();
        // The login screen opens sign-up for a result, and this intent serves both as the screen's
        // start intent and as the request passed to receiveResult.
        signUp = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
    }

    private static void fill(Activity a, String first, String last, String email, String password) {
        ((TextInputLayout) a.findViewById(R.id.firstNameTextInputLayout)).getEditText().setText(first);
        ((TextInputLayout) a.findViewById(R.id.lastNameTextInputLayout)).getEditText().setText(last);
        ((TextInputLayout) a.findViewById(R.id.emailTextInputLayout)).getEditText().setText(email);
        ((TextInputLayout) a.findViewById(R.id.passwordTextInputLayout)).getEditText().setText(password);
        // Fills all fields before the tap, so one call checks every field at once.
        a.findViewById(R.id.signUpTextView).performClick();
    }

    private static CharSequence error(Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    @Test
    public void signUpStoresTheSessionAndGoesToEmailVerification() throws Exception {
        SignUpActivity activity = start();
        fill(activity, "Sam", "Seven", "sam.7@example.com", "secret7");
        waitFor(activity::isFinishing);
        // 2001 is the result that a successful sign-up hands back, and the new session has no
        // verified email yet.
        assertEquals(2001, shadowOf(activity).getResultCode());
        assertEquals("Seven", backend.userByEmail("sam.7@example.com").get("last_name"));
        SessionManager session = new SessionManager(activity);
        assertTrue(session.isLoggedIn());
        assertFalse(session.isEmailVerified());

        // Passing the result back makes the login screen start DispatchActivity, which sends a
        // session with an unverified email to the stored redirect URL.
        shadowOf(main).receiveResult(signUp, 2001, null);
        Intent dispatch = shadowOf(main).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        DispatchActivity router = Robolectric.buildActivity(DispatchActivity.class, dispatch).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(session.getRedirectURL(), next.getStringExtra("url"));
        assertTrue(next.getStringExtra("url").contains("verify-email"));

        // the member confirms the email on the page, which then asks them to sign in again
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(next.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // submit posts to the page and returns its answer; the confirmed page calls the bridge's
        // logout.
        assertTrue(submit(next.getStringExtra("url"), "").contains("AndroidBridge.logout()"));
        ((WebViewActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("AndroidBridge")).logout();
        assertFalse(session.isLoggedIn());
        assertEquals(DispatchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badFieldsAreRefusedOnTheScreen() {
        SignUpActivity activity = start();
        // A last name of one space counts as missing, just like the empty fields.
        fill(activity, "", " ", "", "");
        assertEquals(activity.getString(R.string.no_first_name), error(activity, R.id.firstNameTextInputLayout));
        assertEquals(activity.getString(R.string.no_last_name), error(activity, R.id.lastNameTextInputLayout));
        assertEquals(activity.getString(R.string.no_email_address), error(activity, R.id.emailTextInputLayout));
        assertEquals(activity.getString(R.string.no_password), error(activity, R.id.passwordTextInputLayout));

        // "not-an-email" fails the format check and "12345" is one character short of the
        // 6-character minimum; the first name error clears once a name is given.
        fill(activity, "Sam", "Seven", "not-an-email", "12345");
        assertEquals(activity.getString(R.string.invalid_email_address), error(activity, R.id.emailTextInputLayout));
        assertEquals(activity.getString(R.string.password_must_be_at_least_6_characters), error(activity, R.id.passwordTextInputLayout));
        assertNull(error(activity, R.id.firstNameTextInputLayout));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTakenEmailShowsTheBackendMessage() {
        backend.seedUser("taken.7@example.com", "secret7");
        SignUpActivity activity = start();
        fill(activity, "Sam", "Seven", "taken.7@example.com", "secret7");
        // The account already exists, so the backend refuses; its message shows in a Snackbar and
        // the screen stays open.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("An account with this email already exists.",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheAnswerArrivesKeepsTheAppRunning() throws Exception {
        // Runs only to set main and signUp; the screen under test is a second one built from the
        // same intent.
        start();
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class, signUp).setup();
        fill(screen.get(), "Sam", "Eight", "sam.8@example.com", "secret8");
        // fill has already tapped sign up, so the request is in flight when the screen is
        // destroyed.
        screen.pause().stop().destroy();
        // The backend creating the user shows the request went through; the sleep and idle let its
        // answer reach the main looper before the session is checked.
        waitFor(() -> backend.userByEmail("sam.8@example.com") != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SessionManager(main).isLoggedIn());
    }
}
