/*
 * Loads a registration page, whose address comes in the "url" extra, in a WebView with JavaScript
 * enabled, and shows a progress dialog that cannot be cancelled while pages load. The check runs
 * either when a page whose address contains "acs&token" starts loading or when the cancel button
 * is pressed. It calls checkIam with the stored user token, shows the returned message or error in
 * an alert, and the alert's OK button opens DispatchActivity and finishes. pd is shared by the
 * WebView callbacks and getData.
 */
package com.zalnevik.gradsgate.library.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;

public class Step3KsuRegistrationActivity extends AppCompatActivity {
    private static final String TAG = "Step3ksuRegistration";
    private WebView webView;
    private String url = "";
    private SessionManager sessionManager;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step3_ksu_registration);
        TextView toolBarTitle = (TextView) findViewById(R.id.txtTitle);

        toolBarTitle.setText(getString(R.string.register) + " - " + getString(R.string.step3));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        url = getIntent().getStringExtra("url");
        sessionManager = new SessionManager(Step3KsuRegistrationActivity.this);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // onPageStarted shows and onPageFinished hides the current pd dialog, so the dialog
        // appears for every navigation, redirects included.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                if (pd != null && pd.isShowing()) {
                    pd.hide();
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
                // When a page's address contains acs&token, its load is stopped and the backend
                // check runs instead, so that page is never displayed.
                if (url.contains("acs&token")) {
                    getData();
                    view.stopLoading();
                }
            }
        });

        // The first dialog is created before loadUrl, so it is already up when the first page
        // starts loading.
        pd = ProgressDialog.show(this, "", "Loading...", true);
        pd.setCancelable(false);
        webView.loadUrl(url);

        // Cancel runs the same check as reaching the acs&token page. Either way the screen ends
        // with the alert and DispatchActivity.
        findViewById(R.id.btnCancel).setOnClickListener(v -> getData());

    }

    private void getData() {
        // Each call creates a new dialog and stores it in pd, so the WebView callbacks and the
        // hide below act on the newest one.
        pd = ProgressDialog.show(this, "", "Loading...", true);
        pd.show();

        NewNetworkController.Companion.getInstance().checkIam(sessionManager.getUserToken(), (result, error) -> {
            // The alert cannot be cancelled, so its OK button is the only way out. The message is
            // result when result is non-null, otherwise error.
            AlertDialog.Builder builder = new AlertDialog.Builder(Step3KsuRegistrationActivity.this);
            builder.setCancelable(false);
            builder.setMessage((result == null) ? error : result);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent mainActivityIntent = new Intent(Step3KsuRegistrationActivity.this, DispatchActivity.class);
                    startActivity(mainActivityIntent);
                    finish();
                }
            });
            builder.show();
            pd.hide();
            return null;
        });

    }

}
