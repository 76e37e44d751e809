package com.zalnevik.gradsgate.library.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

/**
 * Plays the YouTube video whose id comes in the "videoUrl" extra, in the embed player page.
 */
class YoutubeActivity : AppCompatActivity() {
    /**
     * Kept only so that onDestroy can reach the WebView.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        this.webView = webView
        setContentView(webView)
        // The embed player page needs JavaScript to play.
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra("videoUrl"))
    }

    // Destroying the WebView stops the playback when the screen closes.
    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }
}
