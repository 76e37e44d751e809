/*
 * Reaches SettingsActivity and logout from the More tab that MoreTabTestCase sets up. The first
 * test flips a notification switch, then checks the backend settings and the redrawn list. The
 * second confirms logout and follows the restart through DispatchActivity to the sign-in choice.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.fragment.MoreTabTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class SettingsActivityTest extends MoreTabTestCase {

    @Test
    public void aToggleIsStoredOnTheBackendAndShownAgain() {
        openMore("settings1@example.org");
        // tap returns the intent that the tap started; the test checks it and then builds the
        // settings screen from it.
        Intent intent = tap(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = start(SettingsActivity.class, intent);
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // The list is filled after the settings load, with five rows in all.
        waitFor(() -> list.getChildCount() == 5);
        SwitchCompat first = list.getChildAt(0).findViewById(R.id.txtSwitch);
        assertEquals("Notify me about likes", first.getText().toString());
        assertTrue(first.isChecked());

        first.performClick();
        // Settings are keyed by string ids, with 1 for on and 0 for off; "1" is the first row
        // here.
        Map<String, Integer> stored = (Map<String, Integer>) backend.userByEmail("settings1@example.org").get("settings");
        waitFor(() -> stored.get("1") == 0);
        // The switch must also show unchecked after the change, and "2" stays at 1, so only the
        // tapped setting changed.
        waitFor(() -> !((SwitchCompat) list.getChildAt(0).findViewById(R.id.txtSwitch)).isChecked());
        assertEquals(1, (int) stored.get("2"));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheSignInChoice() {
        NewMainActivity main = openMore("logout1@example.org");
        main.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new SessionManager(main).isLoggedIn());
        assertTrue(main.isFinishing());
        Intent dispatch = shadowOf(main).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        DispatchActivity next = start(DispatchActivity.class, dispatch);
        // With the session cleared, DispatchActivity routes to MainLoginActivity.
        assertEquals(MainLoginActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
