/*
 * Checks which screen the launch router opens in each sign-in state: signed out, email not
 * verified, registration not finished, and fully registered. Each case builds the router, expects
 * it to finish at once, and reads the next activity it started.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DispatchActivityTest extends AppTestCase {

    /**
     * Fails if the router stays open, and returns the intent it started, which is null if it
     * started none.
     */
    private Intent route(Intent launch) {
        DispatchActivity activity = Robolectric.buildActivity(DispatchActivity.class, launch).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Saves a session directly through SessionManager, skipping the login screen, so the router
     * sees the chosen flags when it is built.
     */
    private void signIn(boolean emailVerified, boolean verified) {
        User user = new User();
        user.setToken("t");
        user.setRedirectURL("http://localhost:8765/university/verify-email?mobile_token=t");
        user.setEmailVerified(emailVerified);
        user.setVerified(verified);
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(user);
    }

    @Test
    public void signedOutGoesToTheSignInChoice() {
        // With no saved session, the router sends the user to the sign-in choice.
        assertEquals(MainLoginActivity.class.getName(), route(null).getComponent().getClassName());
    }

    @Test
    public void unverifiedEmailOpensTheRedirectPage() {
        signIn(false, false);
        Intent next = route(null);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The stored redirect URL is passed on unchanged in the url extra.
        assertEquals("http://localhost:8765/university/verify-email?mobile_token=t", next.getStringExtra("url"));
    }

    @Test
    public void unfinishedRegistrationGoesToStep2() {
        signIn(true, false);
        assertEquals(Step2RegistrationActivity.class.getName(), route(null).getComponent().getClassName());
    }

    @Test
    public void registeredUserReachesTheMainScreenWithTheLaunchExtras() {
        signIn(true, true);
        // Launch extras carry over to the main screen, so a notification payload reaches it.
        Intent next = route(new Intent().putExtra("onesignal_data_type", "message"));
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("message", next.getStringExtra("onesignal_data_type"));
    }
}
