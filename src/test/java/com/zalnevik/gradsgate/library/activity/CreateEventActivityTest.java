/*
 * Creates events through CreateEventActivity using the inherited option and place pickers plus
 * local date and time helpers. The tests then check the fields the backend stored, the refusal of
 * incomplete forms, and attaching a gallery photo. The first test follows the new event from the
 * events tab to its details screen and then to the map, checking the coordinates carried along the
 * way.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.SignedInTestCase;
import com.zalnevik.gradsgate.library.fragment.EventDetailsActivityFragmentTest;
import com.zalnevik.gradsgate.library.fragment.JobsListFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CreateEventActivityTest extends SignedInTestCase {

    /**
     * Taps the field, sets the DatePickerDialog it opens and confirms, then idles the main looper
     * so the field's text is updated before the next step. The month is zero-based as DatePicker
     * takes it, so 4 is May, which the stored "2031-05-10" bears out.
     */
    private static void date(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hours are 24-hour values; for example, 21 and 5 are stored as end_time "21:05".
     */
    private static void time(Activity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills every field but the end time. */
    private static CreateEventActivity fillAllButEndTime(Intent intent) throws Exception {
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.eventTitleEditText)).setText("Alumni Reunion");
        ((EditText) create.findViewById(R.id.eventEditText)).setText("Meet your classmates");
        // Category option 2 is stored as category_id "3".
        pick(create, R.id.eventCategoryEditText, 2);
        // The "lat, lng" string ends up as the separate lat "24.72" and lng "46.64" values checked
        // below.
        pickPlace(create, R.id.eventLocationEditText, "Main Hall", "24.72, 46.64");
        date(create, R.id.eventStartDataEditText, 2031, 4, 10);
        time(create, R.id.eventStartTimeEditText, 18, 30);
        date(create, R.id.eventEndDataEditText, 2031, 4, 11);
        return create;
    }

    @Test
    public void aNewEventWithAPhotoIsSavedAndShowsInTheEventsList() throws Exception {
        signIn("events-create@example.com");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.selectPage(R.id.nav_events);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.addFloatingActionButton).performClick();
        // The intent is kept so the later RESULT_OK can be delivered for it, which makes main show
        // the new event.
        Intent intent = shadowOf(main).getNextStartedActivity();
        CreateEventActivity create = fillAllButEndTime(intent);
        time(create, R.id.eventEndTimeEditText, 21, 5);
        assertEquals("May 10 2031", ((TextView) create.findViewById(R.id.eventStartDataEditText)).getText().toString());

        // Storage permission is granted first because tapping upload opens the gallery picker.
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.eventUploadImageTextView).performClick();
        Intent gallery = shadowOf(create).getNextStartedActivity();
        File photo = File.createTempFile("event", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, create.findViewById(R.id.eventImageView).getVisibility());
        create.findViewById(R.id.eventSavePostTextView).performClick();

        // The save is asynchronous, so the test waits until the activity finishes.
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        List<Map<String, Object>> posts = backend.posts();
        Map<String, Object> event = posts.get(posts.size() - 1);
        assertEquals("Alumni Reunion", event.get("name"));
        assertEquals("Main Hall", event.get("location"));
        assertEquals("3", event.get("category_id"));
        assertEquals("2031-05-10", event.get("start_date"));
        assertEquals("18:30", event.get("start_time"));
        assertEquals("21:05", event.get("end_time"));
        assertEquals(1, ((List<?>) event.get("images")).size());
        assertEquals("24.72", event.get("lat"));
        assertEquals("46.64", event.get("lng"));

        // Returning RESULT_OK for the create intent lets the events list show the new row.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        EventDetailsActivity details = EventDetailsActivityFragmentTest.open(JobsListFragmentTest.openRow(main, "Alumni Reunion"));
        details.findViewById(R.id.mapImageView).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        // The map intent carries the longitude under "lon", not "lng".
        assertEquals(24.72, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(46.64, map.getDoubleExtra("lon", 0), 1e-9);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        assertEquals("Alumni Reunion", maps.getTitle().toString());
    }

    @Test
    public void anEventWithoutAnEndTimeOrTitleIsRefused() throws Exception {
        signIn("events-missing@example.com");
        int before = backend.posts().size();
        // A null intent opens the form directly rather than from main.
        CreateEventActivity create = fillAllButEndTime(null);
        // With the end time missing, a snackbar asks for all fields.
        create.findViewById(R.id.eventSavePostTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(create.getString(R.string.please_fill_in_all_fields),
                ((TextView) create.findViewById(R.id.snackbar_text)).getText().toString());

        time(create, R.id.eventEndTimeEditText, 21, 0);
        ((EditText) create.findViewById(R.id.eventTitleEditText)).setText("   ");
        create.findViewById(R.id.eventSavePostTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(create.isFinishing());
        assertEquals(before, backend.posts().size());
    }

    @Test
    public void aPhotoWhoseProviderGivesNoFilePathIsNotAttached() {
        signIn("events-provider@example.com");
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.eventUploadImageTextView).performClick();
        Intent gallery = shadowOf(create).getNextStartedActivity();
        Uri photo = Uri.parse("content://photos.example/image/1");
        // The cursor answers with only a display name column and no file path, so the picked photo
        // cannot be resolved to a file.
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DISPLAY_NAME));
        noPath.setResults(new Object[][]{{"photo.png"}});
        shadowOf(create.getContentResolver()).setCursor(photo, noPath);
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // The image view stays hidden because nothing was attached.
        assertEquals(View.GONE, create.findViewById(R.id.eventImageView).getVisibility());
    }
}
