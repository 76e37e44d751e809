/*
 * Shows one image full screen on a black background, with PhotoView giving the zoom and Picasso
 * loading the address from the intent extra.
 */
package com.zalnevik.gradsgate.library.activity

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.Const

/**
 * Shows the one image URL of the "url" extra full screen, zoomable.
 */
class GallerySlider : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photoView = PhotoView(this)
        photoView.setBackgroundColor(Color.BLACK)
        setContentView(photoView)
        // The same placeholder drawable appears while loading and stays if the load fails.
        Picasso.get().load(intent.getStringExtra(Const.EXTRAS_FEED_TO_WEBVIEW_URL))
            .placeholder(R.drawable.post_placeholder)
            .error(R.drawable.post_placeholder)
            .into(photoView)
    }
}
