/*
 * Drives the app's first screens under Robolectric against the backend that AppTestCase starts.
 * Most tests reach MainLoginActivity through DispatchActivity's forwarding intent, act on it, then
 * check the next started screen, the backend's user record and the stored session. Network answers
 * come back on other threads, so the tests wait with waitFor, which keeps idling the main looper,
 * rather than asserting at once. The Facebook test routes the SDK's fixed Graph host to the
 * backend through a URL stream handler factory. The LinkedIn test completes the authorization form
 * over plain HTTP and hands the resulting redirect to the web view's client.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.GradsGateApplication;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Scanner;

public class MainLoginActivityTest extends AppTestCase {

    /**
     * Builds DispatchActivity first and launches the login screen with the intent it started, so
     * the screen begins from what the dispatch step produced rather than from a bare intent.
     */
    private MainLoginActivity start() {
        Intent next = shadowOf(Robolectric.buildActivity(DispatchActivity.class).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainLoginActivity.class, next).setup().get();
    }

    /**
     * Consumes the next started intent and returns its target class name; if nothing was started,
     * the null intent throws and fails the test.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheSettingsImagesAndChoices() {
        // Clears the cached settings so that the wait below can only pass once this screen's own
        // request has stored a fresh model.
        GradsGateApplication.getInstance().settingsModel = null;
        MainLoginActivity activity = start();
        ImageView background = activity.findViewById(R.id.mainImageView);
        // this screen's own answer shows the background, which an earlier screen's late answer does not
        waitFor(() -> GradsGateApplication.getInstance().settingsModel != null && background.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewFacebook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewLinkedIn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewEmail).getVisibility());

        // nextScreen consumes each started intent, so the second assertion sees only the intent
        // from the sign-up click.
        activity.findViewById(R.id.loginTextView).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.signUpTextView).performClick();
        assertEquals(SignUpActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void failedSettingsFallBackToTheBundledImages() {
        String base = NetworkController.BASE_URL;
        // Points the app at another local address for this test only; the finally block puts back
        // the shared static so later tests reach the backend again.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            MainLoginActivity activity = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
            ImageView logo = activity.findViewById(R.id.logoImageView);
            waitFor(() -> logo.getDrawable() != null);
            // getCreatedFromResId names the resource the drawable was inflated from, which shows
            // the bundled login_logo was used.
            assertEquals(R.drawable.login_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        } finally {
            NetworkController.BASE_URL = base;
        }
    }

    /**
     * The SDK's Graph host is fixed (https://graph.facebook.com), so https requests for it go to the
     * stand-in's Graph under /facebook/; other https requests keep the JDK's handler.
     */
    private static void sendGraphRequestsToTheStandIn() throws Exception {
        // Created before the factory is installed, so this URL keeps the JDK's own https handler.
        // Later URLs built relative to it with new URL(context, spec) reuse that handler instead
        // of going back into the factory.
        URL jdkHttps = new URL("https://localhost/");
        // Returning null for other protocols leaves them on their default handlers. The factory
        // can be set only once per JVM, and a second call throws an Error, so only one test
        // installs it.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return "graph.facebook.com".equals(u.getHost())
                        ? new GraphConnection((HttpURLConnection) new URL(backend.baseUrl().replace("/api/", "/facebook") + u.getFile()).openConnection())
                        : new URL(jdkHttps, u.toExternalForm()).openConnection();
            }
        });
    }

    /** The SDK asks for chunked streaming, on which the JDK's connection (unlike Android's) sends a body even for a GET. */
    private static final class GraphConnection extends HttpURLConnection {
        /**
         * The real connection to the backend. Every override below forwards to it except the
         * chunked-mode setter and usingProxy; members that are not overridden are not forwarded at
         * all.
         */
        private final HttpURLConnection to;

        GraphConnection(HttpURLConnection to) {
            // The superclass needs a URL, so the wrapper reports the backend URL rather than the
            // Graph one.
            super(to.getURL());
            this.to = to;
        }

        /**
         * Ignored, so the JDK connection never switches to chunked mode and never sends a body
         * with a GET.
         */
        @Override public void setChunkedStreamingMode(int chunkLength) { }
        @Override public void setRequestProperty(String key, String value) { to.setRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return to.getRequestProperty(key); }
        @Override public void setRequestMethod(String method) throws ProtocolException { to.setRequestMethod(method); }
        @Override public String getRequestMethod() { return to.getRequestMethod(); }
        @Override public void setDoOutput(boolean doOutput) { to.setDoOutput(doOutput); }
        @Override public OutputStream getOutputStream() throws IOException { return to.getOutputStream(); }
        @Override public int getResponseCode() throws IOException { return to.getResponseCode(); }
        @Override public InputStream getInputStream() throws IOException { return to.getInputStream(); }
        @Override public InputStream getErrorStream() { return to.getErrorStream(); }
        @Override public void connect() throws IOException { to.connect(); }
        @Override public void disconnect() { to.disconnect(); }
        @Override public boolean usingProxy() { return false; }
    }

    @Test
    public void facebookLoginRegistersTheMemberFromTheirGraphProfile() throws Exception {
        sendGraphRequestsToTheStandIn();
        // Clears any token left from earlier, so the click starts a new login instead of reusing a
        // session.
        AccessToken.setCurrentAccessToken(null);
        // Registers FacebookActivity with the package manager, so that the SDK's start of it
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), FacebookActivity.class));
        MainLoginActivity activity = start();

        activity.findViewById(R.id.loginWithFacebookTextView).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Facebook's login page answers with a token for the requested permission.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The backend issues a token tied to this email and name, so the profile fetched after
        // login carries them; the last-name assertion below relies on this.
        AccessToken token = new AccessToken(backend.facebookToken("fay.8@facebook.example", "Fay", "Eight"), FacebookSdk.getApplicationId(),
                "fb7001", Collections.singletonList("email"), null, null, null, null, null, null);
        // createTokenResult is not public, so it is found by reflection, made accessible and
        // invoked with a null receiver as a static method.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Delivers the result to the activity as if the login screen had returned it.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, data);

        waitFor(activity::isFinishing);
        assertEquals(DispatchActivity.class.getName(), nextScreen(activity));
        assertEquals("Eight", backend.userByEmail("fay.8@facebook.example").get("last_name"));
        assertTrue(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void linkedInLoginRegistersTheMember() throws Exception {
        MainLoginActivity activity = start();
        activity.findViewById(R.id.loginWithLinkedInTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The dialog's first content child is the WebView, and the page it loaded must be the
        // authorization endpoint under the app's LinkedIn base URL.
        assertTrue(page, page.startsWith(LinkedinActivity.baseUrl(activity) + "oauth/v2/authorization?"));

        // The member signs in on LinkedIn's page; its form sends them on to the app's redirect address.
        HttpURLConnection submit = (HttpURLConnection) new URL(page.replace("authorization?", "authorization/submit?")
                + "&email=lina.7%40linkedin.example&first_name=Lina&last_name=Seven").openConnection();
        // Redirects are not followed, so the Location header stays readable and can be handed to
        // the web view's client.
        submit.setInstanceFollowRedirects(false);
        String redirect = submit.getHeaderField("Location");
        // Calling shouldOverrideUrlLoading directly takes the place of the navigation the WebView
        // would otherwise perform.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);

        waitFor(activity::isFinishing);
        assertEquals(DispatchActivity.class.getName(), nextScreen(activity));
        assertEquals("Seven", backend.userByEmail("lina.7@linkedin.example").get("last_name"));
        assertTrue(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void privacyPolicyShowsThePolicyPage() throws Exception {
        MainLoginActivity activity = start();
        activity.findViewById(R.id.ppTextView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Starts the policy screen from the intent the click produced, so the URL it loads comes
        // from the app's own code.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertNotNull(url);
        // Fetching that URL checks that the backend actually serves a page with the policy
        // heading.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>Privacy Policy</h2>"));
        }
    }
}
