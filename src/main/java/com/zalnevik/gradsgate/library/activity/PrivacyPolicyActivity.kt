/*
 * Shows the privacy policy page in a WebView under a toolbar with up navigation. It derives the
 * page address from the API base URL.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController

/**
 * Shows the university's privacy policy page, served next to the API like the other site pages.
 */
class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Privacy Policy"
        val webView = findViewById<WebView>(R.id.webView)
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to another app.
        webView?.webViewClient = WebViewClient()
        webView?.loadUrl(NetworkController.BASE_URL.replace("/api/", "/") + "privacy-policy")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up works the same as back and closes this screen.
        onBackPressed()
        return true
    }
}
