/*
 * Tests the university registration step in a WebView. open stores a session with the given token
 * and verification flag, then loads the university's continue-registration page. A page start
 * whose URL carries the "acs" marker, or a tap on cancel, makes the screen ask the backend about
 * verification and show the answer in an AlertDialog. For a verified user, confirming that dialog
 * finishes the screen, and the restart lands on NewMainActivity.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class Step3KsuRegistrationActivityTest extends AppTestCase {

    /**
     * Set by open and read by the first test to compare and extend the loaded URL.
     */
    private static String page;

    /** Opens the screen as step 2 does when the step 3 data carries the university's page. */
    private static Step3KsuRegistrationActivity open(String token, boolean verified) {
        User user = new User();
        user.setToken(token);
        // The email is marked verified so that only the verification step is left; the verified
        // flag comes from the caller.
        user.setEmailVerified(true);
        user.setVerified(verified);
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(user);
        // The backend's web pages sit at its base URL without the "/api/" part, and the token goes
        // in "mobile_token".
        page = backend.baseUrl().replace("/api/", "/") + "university/continue-registration/1?mobile_token=" + token;
        return Robolectric.buildActivity(Step3KsuRegistrationActivity.class, new Intent().putExtra("url", page)).setup().get();
    }

    /** Waits for the result dialog of the verification check and returns its message. */
    private static AlertDialog result() {
        // The check answers asynchronously, so this waits until an AlertDialog is the latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void returningFromTheUniversityPageChecksTheUserAndOpensTheMainScreen() {
        Step3KsuRegistrationActivity a = open(backend.seedUser("step3-ksu@example.com", "secret1"), true);
        WebView web = a.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // Calls the page client as the WebView would when the university page returns; the
        // appended "&acs&token=abc" is what starts the check.
        shadowOf(web).getWebViewClient().onPageStarted(web, page + "&acs&token=abc", null);
        AlertDialog dialog = result();
        assertEquals("Your account is verified.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a.isFinishing());
        Intent dispatch = shadowOf(a).getNextStartedActivity();
        DispatchActivity router = Robolectric.buildActivity(DispatchActivity.class, dispatch).setup().get();
        assertEquals(NewMainActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingShowsTheCheckResultOrItsError() {
        // The backend does not know this token, so the check fails with the session-expired
        // message.
        Step3KsuRegistrationActivity a = open("no-such-token", false);
        a.findViewById(R.id.btnCancel).performClick();
        assertEquals("Your session has expired. Please sign in again.", message(result()));

        // Clears the recorded dialogs so that result does not return the first dialog at once.
        ShadowDialog.reset();
        String token = Step2RegistrationActivityTest.signInNewUser("step3-ksu-cancel@example.com");
        a = open(token, false);
        a.findViewById(R.id.btnCancel).performClick();
        // A real but unverified user gets the not-verified message instead.
        assertEquals("Your account is not verified yet.", message(result()));
    }
}
