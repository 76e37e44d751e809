/*
 * Checks that LinkTransformationMethod turns a URL in a spannable TextView into exactly one
 * URLSpan that starts where the URL starts. It also checks that clicking the span starts a VIEW
 * intent carrying the custom tabs session extra, and that the view can still take focus
 * afterwards.
 */
package com.zalnevik.gradsgate.library.libs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.robolectric.Robolectric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkTransformationMethodTest {
    @Test
    public void aLinkInTheTextOpensInACustomTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView textView = new TextView(activity);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below needs.
        textView.setText("Apply at https://jobs.example.org/42 today", TextView.BufferType.SPANNABLE);
        textView.setTransformationMethod(new LinkTransformationMethod());

        Spannable text = (Spannable) textView.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        // The span must begin right after the prefix, at index 9, so the surrounding words are not
        // part of the link.
        assertEquals("Apply at ".length(), text.getSpanStart(spans[0]));
        spans[0].onClick(textView);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://jobs.example.org/42", started.getDataString());
        // a custom tab carries the session extra that a plain VIEW intent lacks
        assertEquals(true, started.hasExtra("android.support.customtabs.extra.SESSION"));

        // a plain focus request passes no rectangle
        textView.setFocusableInTouchMode(true);
        assertEquals(true, textView.requestFocus());
    }
}
