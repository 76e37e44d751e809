/*
 * Tests the two ways forward from WebViewActivity: a check that finds the email already confirmed,
 * and the continue-registration page's bridge call. In both cases the screen finishes, starts
 * DispatchActivity and updates the stored session.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalnevik.gradsgate.library.FeedTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class WebViewActivityTest extends FeedTestCase {

    @Test
    public void checkUserFindsTheEmailConfirmedElsewhereAndGoesOn() {
        String email = uniqueEmail("web-check");
        String token = signIn(email);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session says the email is unverified and points at the verify-email page, so
        // DispatchActivity opens that page.
        session.setIsEmailVerified(false);
        String redirect = backend.baseUrl().replace("/api/", "/") + "university/verify-email?mobile_token=" + token;
        session.setRedirectURL(redirect);

        Intent open = shadowOf(Robolectric.buildActivity(DispatchActivity.class).setup().get()).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(redirect, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The screen finishes by itself once the email is found confirmed, and it marks the email
        // verified in the session.
        waitFor(page::isFinishing);
        assertEquals(DispatchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session.isEmailVerified());
    }

    @Test
    public void theContinueRegistrationPageReportsTheUserVerified() throws Exception {
        String email = uniqueEmail("web-continue");
        Step2RegistrationActivityTest.signInNewUser(email);
        Map<String, Object> user = backend.userByEmail(email);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

        // Started with no intent; the loaded URL shows that for this member the screen picks the
        // continue-registration page.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/university/continue-registration/"));
        // the member answers the page's question; the answered page calls the bridge
        assertTrue(submit(url, "field1=20190042").contains("AndroidBridge.isVerified()"));
        ((WebViewActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("AndroidBridge")).isVerified();

        assertTrue(page.isFinishing());
        assertEquals(DispatchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session.isVerified());
        // The backend's user record, read before the bridge call, reports the user as verified
        // afterwards.
        assertEquals(true, user.get("verified"));
    }
}
