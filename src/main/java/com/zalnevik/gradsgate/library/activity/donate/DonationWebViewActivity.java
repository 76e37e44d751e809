/*
 * Loads a donation payment page for one project in a JavaScript-enabled WebView. getData requests
 * a redirect URL for the "project_id" extra with the session token and loads it. A progress dialog
 * created in getData covers the network wait. The WebViewClient then shows it on every page start
 * and dismisses it on every page finish. A request error dismisses the dialog and shows the
 * exception message in a toast.
 */
package com.zalnevik.gradsgate.library.activity.donate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.model.donate.DonateMapper;

public class DonationWebViewActivity extends AppCompatActivity {

    private SessionManager sessionManager;

    private WebView webView;

    /**
     * The "0" default is always overwritten in onCreate by the extra, which is null if the intent
     * lacks it.
     */
    private String project_id = "0";

    Dialog dialog;
    private ProgressDialog pd;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_donation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        project_id = getIntent().getStringExtra("project_id");
        sessionManager = new SessionManager(this);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {

                // The null check covers callbacks that arrive before getData has created the
                // dialog.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Shows the dialog again for each later navigation inside the page, such as
                // redirects during payment.
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
            }

        });

        getData();

    }

    private void getData() {

        // An indeterminate dialog is created before the request is sent, so it is visible while
        // the redirect URL is fetched.
        pd = ProgressDialog.show(DonationWebViewActivity.this, "", "Loading...", true);

        NetworkController.getInstance().donateRequest(
                project_id,
                sessionManager.getUserToken(),
                new GetObjectListener<DonateMapper>() {
                    @Override
                    public void done(DonateMapper object, Exception e) {
                        if (e == null) {
                            // The dialog stays up here; onPageFinished dismisses it once the
                            // loaded page completes.
                            webView.loadUrl(object.getRedirect_url());
                            webView.requestFocus(View.FOCUS_DOWN);

                        } else {
                            pd.dismiss();
                            Toast.makeText(DonationWebViewActivity.this, getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

    }

}
