package com.zalnevik.gradsgate.library.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

/**
 * LinkedIn sign-in helper (a dialog, not an Android activity): shows LinkedIn's authorization page
 * in a WebView, takes the code from the redirect, exchanges it for an access token on a worker
 * thread and hands the token to LinkedinSuccess on the main thread. Closing the dialog, a refused
 * sign-in or a failed exchange ends in linkedCancel(). LinkedIn's address is the manifest meta-data
 * com.zalnevik.gradsgate.LINKEDIN_URL.
 */
public class LinkedinActivity {

    /**
     * Both methods are called on the main thread through deliver(), so they may touch views.
     */
    public interface LinkedinData {
        void LinkedinSuccess(String Token);

        void linkedCancel();
    }

    /**
     * The meta-data key read by baseUrl() lets a build point the whole sign-in at another host.
     */
    private static final String URL_KEY = "com.zalnevik.gradsgate.LINKEDIN_URL";
    // Placeholders for the university's LinkedIn app credentials.
    private static final String CLIENT_ID = "gradsgate-linkedin-client-id";
    private static final String CLIENT_SECRET = "gradsgate-linkedin-client-secret";
    // Never loaded: the WebView stops at this address and reads the code from its query.
    private static final String REDIRECT_URI = "https://gradsgate.app/linkedin/callback";
    /**
     * Scopes are separated by a space, which Uri.Builder encodes when it is added to the query.
     */
    private static final String SCOPE = "r_liteprofile r_emailaddress";

    private final Context context;
    private final LinkedinData callback;
    /**
     * A new random value for each instance, and a redirect that does not echo it back is refused.
     */
    private final String state = UUID.randomUUID().toString();
    private Dialog dialog;
    /**
     * Set on the first redirect, because both WebViewClient hooks can see the same address and
     * only the first may go on.
     */
    private boolean redirected;

    public LinkedinActivity(Context context, LinkedinData callback) {
        this.context = context;
        this.callback = callback;
    }

    /** LinkedIn's base address, ending in "/": the LINKEDIN_URL setting, else LinkedIn's site. */
    public static String baseUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The configured value is used as it is, so it must end in "/" for the paths appended
            // later.
            if (metaData != null && metaData.getString(URL_KEY) != null) return metaData.getString(URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Missing meta-data or a missing key falls back to LinkedIn's own site.
        return "https://www.linkedin.com/";
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showLinkedin() {
        // Read once so that the authorization page and the token request always use the same host.
        final String base = baseUrl(context);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect address.
                return handleRedirect(url, base);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect answering a form POST does not pass through shouldOverrideUrlLoading.
                if (handleRedirect(url, base)) view.stopLoading();
                else super.onPageStarted(view, url, favicon);
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        // Back or an outside tap ends as a cancel, while the dismiss() in handleRedirect does not
        // run this listener.
        dialog.setOnCancelListener(d -> deliver(null));
        dialog.show();
        // Sized to full screen after show(), so the dialog's own sizing does not replace it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(Uri.parse(base + "oauth/v2/authorization").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", SCOPE)
                .build().toString());
    }

    /** True for the redirect address; the first time, closes the dialog and goes on with its code. */
    private boolean handleRedirect(String url, final String base) {
        // A prefix match, so an address that also carries code and state in its query still counts
        // as the redirect.
        if (url == null || !url.startsWith(REDIRECT_URI)) return false;
        // Later calls for the same address are swallowed, so the code goes on only once.
        if (redirected) return true;
        redirected = true;
        // Closed before the exchange starts, and no cancel is sent from here.
        dialog.dismiss();
        Uri uri = Uri.parse(url);
        final String code = uri.getQueryParameter("code");
        // A missing code means the member refused; a foreign state means the answer is not ours.
        if (code == null || !state.equals(uri.getQueryParameter("state"))) {
            deliver(null);
        } else {
            // The HTTP call blocks, so it runs on its own thread, and deliver() switches back to
            // the main thread.
            new Thread(() -> deliver(requestToken(base, code))).start();
        }
        return true;
    }

    /** Blocking token exchange; null when LinkedIn refuses or cannot be reached. */
    private String requestToken(String base, String code) {
        try {
            // Must use the same base and the same redirect_uri as the authorization page, or the
            // code does not match.
            HttpPost request = new HttpPost(base + "oauth/v2/accessToken");
            request.setEntity(new UrlEncodedFormEntity(Arrays.<NameValuePair>asList(
                    new BasicNameValuePair("grant_type", "authorization_code"),
                    new BasicNameValuePair("code", code),
                    new BasicNameValuePair("redirect_uri", REDIRECT_URI),
                    new BasicNameValuePair("client_id", CLIENT_ID),
                    new BasicNameValuePair("client_secret", CLIENT_SECRET)), "UTF-8"));
            request.setHeader("Accept", "application/json");
            HttpResponse response = new DefaultHttpClient().execute(request);
            // Any answer other than 200 counts as a refusal, and its body is not read.
            if (response.getStatusLine().getStatusCode() != 200) return null;
            // optString gives "" when access_token is absent, and that empty token becomes null,
            // which is a cancel.
            String token = new JSONObject(EntityUtils.toString(response.getEntity())).optString("access_token");
            return token.isEmpty() ? null : token;
        } catch (Exception e) {
            Log.e("LinkedinActivity", "Token request failed: " + e.getLocalizedMessage());
            return null;
        }
    }

    /** Hands the token (or the cancel, for null) to the callback on the main thread. */
    private void deliver(final String token) {
        // Posting even from the main thread runs the callback only after the current WebView
        // callback has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) callback.LinkedinSuccess(token);
            else callback.linkedCancel();
        });
    }
}
