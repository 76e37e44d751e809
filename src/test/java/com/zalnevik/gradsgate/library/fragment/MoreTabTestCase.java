/*
 * Base for the More-tab tests. openMore signs in, lets DispatchActivity pick the next screen and
 * builds NewMainActivity from that intent before switching tabs. tap and start then follow a row
 * to the screen it launches. The token and main fields hold the session and the activity for
 * subclasses.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.DispatchActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;

import org.robolectric.Robolectric;

/** Signs a seeded user in and opens the More tab the way DispatchActivity leads there. */
public abstract class MoreTabTestCase extends AppTestCase {
    protected String token;
    protected NewMainActivity main;

    protected NewMainActivity openMore(String email) {
        token = signIn(email);
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // The main screen is built from the intent DispatchActivity started, so it receives any
        // extras that dispatch adds.
        main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(dispatch).getNextStartedActivity()).setup().get();
        main.selectPage(R.id.nav_more);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a More-tab row and returns the screen it starts. */
    protected Intent tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
