/*
 * Shows a web page in a JavaScript-enabled WebView and returns to DispatchActivity once the
 * account's state changes. The page is the "url" extra or, without it, a continue-registration
 * page built from NetworkController.BASE_URL, the session's university id and the user token. Page
 * script can call AndroidBridge to mark the session verified or to log out. File uploads go
 * through MyWebChromeClient, which holds the page's callback in uploadMessage until
 * onActivityResult delivers the chosen files. In parallel, checkUser fetches the profile and
 * leaves the page if the server reports a verification the session lacks.
 */
package com.zalnevik.gradsgate.library.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.model.Profile;

public class WebViewActivity extends AppCompatActivity {

    private SessionManager sessionManager;

    /**
     * Pending file-chooser callback from the page. It is set in onShowFileChooser and cleared
     * after a result is delivered or the chooser fails to open, so a non-null value means the page
     * is still waiting.
     */
    public ValueCallback<Uri[]> uploadMessage;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sessionManager = new SessionManager(this);

        WebView webView;
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new MyWebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });
        // The fallback URL turns the API base into the site root by replacing every "/api/" with
        // "/". It then appends the university id as a path segment and the user token as the
        // mobile_token query parameter.
        String url = getIntent().hasExtra("url") ? getIntent().getStringExtra("url")
                : NetworkController.BASE_URL.replace("/api/", "/") + "university/continue-registration/" + sessionManager.getUniversityIdl() + "?mobile_token=" + sessionManager.getUserToken();

        webView.loadUrl(url);
        // Page script reaches the bridge object under the name "AndroidBridge".
        webView.addJavascriptInterface(new AndroidBridge(this), "AndroidBridge");
        // Runs alongside the page load, so the activity may finish before the user acts on the
        // page.
        checkUser();
    }

    public class AndroidBridge {
        private AppCompatActivity activity;

        public AndroidBridge(AppCompatActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void isVerified() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sessionManager.setIsVerified(true);
                    // Starting DispatchActivity and finishing this activity keeps the web page out
                    // of the back stack.
                    startActivity(new Intent(WebViewActivity.this, DispatchActivity.class));
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same hand-off as isVerified, but it clears the session through loginOut
                    // instead of setting the verified flag.
                    sessionManager.loginOut();
                    startActivity(new Intent(WebViewActivity.this, DispatchActivity.class));
                    finish();
                }
            });
        }
    }

    public class MyWebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public boolean onShowFileChooser(
                WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {


            // A callback still pending from an earlier request is answered with null first. The
            // page's earlier request is resolved before the new callback replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            // FileChooserParams.createIntent exists only from LOLLIPOP on. On older versions the
            // method returns false without opening anything.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = fileChooserParams.createIntent();
                try

                {
                    // Request code 1111 is what onActivityResult matches to route the result back
                    // to uploadMessage.
                    startActivityForResult(intent, 1111);
                } catch (
                        ActivityNotFoundException e)

                {
                    // No app can handle the chooser intent, so the callback is dropped and the
                    // user is told. Returning false tells WebView that this client will not invoke
                    // the callback.
                    uploadMessage = null;
                    Toast.makeText(WebViewActivity.this, "Cannot open file chooser", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111) {
            if (uploadMessage == null)
                return;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult turns the result code and intent into a URI array, or null when the
                // user cancelled.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }

            // Cleared so the next chooser request does not find a stale callback.
            uploadMessage = null;
        }
    }


    /**
     * Fetches the profile with the session token and ignores errors, leaving the page open. The
     * first branch runs when the server says the account is verified but the session does not (for
     * example, session false and profile true). The second runs when only the email has become
     * verified. Both copy the email flag, the redirect URL and the verified flag into the session
     * before dispatching. If neither change is seen, nothing happens.
     */
    private void checkUser() {

        NetworkController.getInstance().profileRequest(
                sessionManager.getUserToken(),
                new GetObjectListener<Profile>() {
                    @Override
                    public void done(Profile object, Exception e) {
                        if (e == null) {
                            if (!sessionManager.isVerified() && object.isVerified()) {
                                sessionManager.setIsEmailVerified(object.isEmailVerified());
                                sessionManager.setRedirectURL(object.getRedirectURL());
                                sessionManager.setIsVerified(object.isVerified());
                                startActivity(new Intent(WebViewActivity.this, DispatchActivity.class));
                                finish();
                            } else if (!sessionManager.isEmailVerified() && object.isEmailVerified()) {
                                sessionManager.setIsEmailVerified(object.isEmailVerified());
                                sessionManager.setRedirectURL(object.getRedirectURL());
                                sessionManager.setIsVerified(object.isVerified());
                                startActivity(new Intent(WebViewActivity.this, DispatchActivity.class));
                                finish();
                            }
                        }
                    }
                }
        );
    }
}
