/*
 * Books free times through the meeting and mentor lists opened from the More tab. freeTimes starts
 * a list, checks and taps its first entry, picks a day in March 2031 and returns the list of five
 * free times from the dialog that follows; it also stores the list activity in meetings for the
 * toast and title checks. One test books a time, the other shows that a time booked through a
 * newer list is refused when clicked in an older one.
 */
package com.zalnevik.gradsgate.library.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.fragment.MoreTabTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeetingListActivityTest extends MoreTabTestCase {

    /**
     * List activity from the latest freeTimes call.
     */
    private MeetingListActivity meetings;

    /** Opens the list (meetings or mentors), checks its first entry, taps it, picks the day and returns the list of free times. */
    private RecyclerView freeTimes(Intent intent, String first, int day) {
        // Waits for both entries, taps the first, then sets the picker to the given day of March
        // 2031 and confirms.
        meetings = start(MeetingListActivity.class, intent);
        RecyclerView rows = meetings.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(first, ((TextView) rows.getChildAt(0).findViewById(R.id.usernameTextView)).getText().toString());
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March; day 10 gives the title "2031-03-10",
        // the day padded by %02d.
        picker.updateDate(2031, 2, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog times = ShadowDialog.getLatestDialog();
        assertEquals("2031-03-" + String.format("%02d", day), ((TextView) times.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog's custom area holds the times list as its first child, expected to hold five
        // times.
        RecyclerView list = (RecyclerView) ((ViewGroup) times.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        waitFor(() -> list.getChildCount() == 5);
        return list;
    }

    @Test
    public void aFreeTimeIsBookedForTheMeetingOnThePickedDay() {
        openMore("meeting1@example.org");
        Intent intent = tap(R.id.meeting);
        // The default of true means the check passes only if the meeting entry sets isMentors to
        // false.
        assertEquals(false, intent.getBooleanExtra("isMentors", true));
        RecyclerView times = freeTimes(intent, "Career Office", 10);
        assertEquals("09:00", ((TextView) times.getChildAt(0).findViewById(R.id.name)).getText().toString());
        times.getChildAt(0).performClick();
        waitFor(() -> meetings.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));

        Object me = backend.userByEmail("meeting1@example.org").get("id");
        String key = null;
        // Bookings are keyed by text ending in " 2031-03-10 09:00", and the value is the booking
        // user's id.
        for (String k : backend.bookings().keySet()) if (k.endsWith(" 2031-03-10 09:00")) key = k;
        assertEquals(me, backend.bookings().get(key));
    }

    @Test
    public void aTimeTakenMeanwhileIsRefused() {
        openMore("meeting2@example.org");
        Intent intent = tap(R.id.mentors);
        // The first list is kept unused while a second, fresh list books the second time; clicking
        // that time in the older list must then be refused.
        RecyclerView stale = freeTimes(intent, "Dr. Sara Ali", 11);
        assertEquals("Mentors", meetings.getTitle().toString());
        freeTimes(intent, "Dr. Sara Ali", 11).getChildAt(1).performClick();
        waitFor(() -> meetings.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));

        stale.getChildAt(1).performClick();
        waitFor(() -> "This time is already booked.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
