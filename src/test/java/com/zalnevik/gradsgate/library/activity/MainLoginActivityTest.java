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

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

public class MainLoginActivityTest extends AppTestCase {

    private MainLoginActivity start() {
        Intent next = shadowOf(Robolectric.buildActivity(DispatchActivity.class).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainLoginActivity.class, next).setup().get();
    }

    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheSettingsImagesAndChoices() {
        GradsGateApplication.getInstance().settingsModel = null;
        MainLoginActivity activity = start();
        waitFor(() -> GradsGateApplication.getInstance().settingsModel != null);
        ImageView background = activity.findViewById(R.id.mainImageView);
        assertNotNull(background.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewFacebook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewLinkedIn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewEmail).getVisibility());

        activity.findViewById(R.id.loginTextView).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.signUpTextView).performClick();
        assertEquals(SignUpActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void failedSettingsFallBackToTheBundledImages() {
        String base = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            MainLoginActivity activity = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
            ImageView logo = activity.findViewById(R.id.logoImageView);
            waitFor(() -> logo.getDrawable() != null);
            assertEquals(R.drawable.login_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        } finally {
            NetworkController.BASE_URL = base;
        }
    }

    @Test
    public void facebookLoginHandsTheTokenToTheGraphRequest() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), FacebookActivity.class));
        MainLoginActivity activity = start();

        activity.findViewById(R.id.loginWithFacebookTextView).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Facebook's login page answers with a token for the requested permission.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb7001",
                Collections.singletonList("email"), null, null, null, null, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, data);

        assertEquals("fb-token", AccessToken.getCurrentAccessToken().getToken());
        // The profile request now goes to Facebook's Graph server, which cannot be reached here.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void linkedInLoginRegistersTheMember() throws Exception {
        MainLoginActivity activity = start();
        activity.findViewById(R.id.loginWithLinkedInTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(LinkedinActivity.baseUrl(activity) + "oauth/v2/authorization?"));

        // The member signs in on LinkedIn's page; its form sends them on to the app's redirect address.
        HttpURLConnection submit = (HttpURLConnection) new URL(page.replace("authorization?", "authorization/submit?")
                + "&email=lina.7%40linkedin.example&first_name=Lina&last_name=Seven").openConnection();
        submit.setInstanceFollowRedirects(false);
        String redirect = submit.getHeaderField("Location");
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
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertNotNull(url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>Privacy Policy</h2>"));
        }
    }
}
