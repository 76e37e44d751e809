package com.zalnevik.gradsgate.library.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.AppTestCase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** A signed-in user with their own profile screen open. */
abstract class ProfileTestCase extends AppTestCase {
    /**
     * Set only by signInUser; stays null until that has been called.
     */
    protected Map<String, Object> user;

    /** Seeds a registered user and signs in as the login flow does; returns the backend's user record. */
    protected Map<String, Object> signInUser(String email) {
        signIn(email);
        user = backend.userByEmail(email);
        return user;
    }

    /**
     * Returns only once the username is shown, so the profile has finished loading before the test
     * touches it.
     */
    protected MyProfileActivity openProfile() {
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(com.zalnevik.gradsgate.library.R.id.usernameTextView)).getText().length() > 0);
        return activity;
    }

    /** Starts the screen the profile asked for and returns it, built from that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the next started intent, so a second call returns the screen started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Arguments alternate key and value, and keys must be Strings. Order is kept, e.g. row("id",
     * 1, "value", "x") gives {id=1, value=x}. An odd count throws at the last key.
     */
    protected static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Confirms the latest alert (e.g. "delete?"). */
    protected static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the edit screen finished, then hands its result back to the profile. */
    protected static void returnTo(Activity profile, Activity screen) {
        waitFor(screen::isFinishing);
        // The two screens are built separately, so the edit screen's result is handed to the
        // profile by hand, with the screen's own intent as the request.
        shadowOf(profile).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All texts shown under the view, one per line. */
    protected static String texts(View v) {
        // Depth first, each text followed by a newline, e.g. "Name\nBio\n". Views that are neither
        // a TextView nor a ViewGroup add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
