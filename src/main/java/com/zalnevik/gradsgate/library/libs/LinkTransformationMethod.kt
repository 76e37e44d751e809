/*
 * Turns web addresses in a TextView's text into links that open in a Custom Tab instead of the
 * default URL handler. getTransformation adds the links with Linkify, then swaps each URLSpan it
 * finds for the private CustomTabsURLSpan over the same range, and a click on that span builds and
 * launches the tab.
 */
package com.zalnevik.gradsgate.library.libs

import android.graphics.Rect
import android.net.Uri
import android.text.Spannable
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent

class LinkTransformationMethod : TransformationMethod {

    /**
     * When the view's text is Spannable, returns that text, not source; any view that is not a
     * TextView gets source back unchanged.
     */
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        if (view is TextView) {
            Linkify.addLinks(view, Linkify.WEB_URLS)
            if (view.getText() != null && view.getText() is Spannable) {
                val spannable = view.getText() as Spannable
                // Collects URL spans over the whole text and replaces them from last to first,
                // each new span keeping the old start and end.
                val array = spannable.getSpans(0, view.length(), URLSpan::class.java)
                var i = array.size
                while (--i >= 0) {
                    val span = array[i]
                    val spanStart = spannable.getSpanStart(span)
                    val spanEnd = spannable.getSpanEnd(span)
                    val link = span.url
                    spannable.removeSpan(span)

                    spannable.setSpan(
                        CustomTabsURLSpan(link),
                        spanStart,
                        spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                return spannable
            } else {
                return source
            }
        }
        return source
    }

    override fun onFocusChanged(
        view: View,
        sourceText: CharSequence,
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        // Do nothing
    }

    /**
     * On click, opens the span's url in a Custom Tab that shows the page title, hides the URL bar
     * on scroll and offers the default share item.
     */
    private class CustomTabsURLSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            val intentBuilder = CustomTabsIntent.Builder()
            intentBuilder.setShowTitle(true)
            intentBuilder.enableUrlBarHiding()
            intentBuilder.addDefaultShareMenuItem()
            val intent = intentBuilder.build()
            intent.launchUrl(widget.context, Uri.parse(url))
        }
    }
}
