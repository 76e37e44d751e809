/*
 * Drives the education forms from the signed-in user's profile. One test adds a degree by picking
 * options and dates, checks the validation toasts, then edits and deletes it while checking the
 * backend user record. Another opens the form in edit mode from a JSON "object" extra and checks
 * that a failed option load is reported when BASE_URL points at an unreachable address. The last
 * adds a free-text other education.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class CreateEducationActivityTest extends ProfileTestCase {

    @SuppressWarnings("unchecked")
    @Test
    public void addAndDeleteADegree() {
        Map<String, Object> u = signInUser("edu-crud@test.org");
        // Read once from the returned record; the checks below rely on this list reflecting what
        // the backend writes.
        List<Map<String, Object>> stored = (List<Map<String, Object>>) u.get("education");
        MyProfileActivity profile = openProfile();
        View section = profile.findViewById(R.id.education);

        section.findViewById(R.id.addImageView).performClick();
        CreateEducationActivity add = follow(profile, CreateEducationActivity.class);
        // The form loads its options first, so picking only starts after the loading view is
        // hidden.
        waitFor(() -> add.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
        // the major needs a degree first
        add.findViewById(R.id.majorTextInputEditText).performClick();
        assertEquals(add.getString(R.string.choose_degree_before), ShadowToast.getTextOfLatestToast());
        pick(add.findViewById(R.id.degreeLevelTextInputEditText), 0);
        pick(add.findViewById(R.id.majorTextInputEditText), 0);
        ((EditText) add.findViewById(R.id.institutionNameTextInputEditText)).setText("National University");
        pick(add.findViewById(R.id.countryTextInputEditText), 0);
        // the grade is still empty
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.please_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        // Grade option 1 is stored as gpa_name "Very good", as checked below.
        pick(add.findViewById(R.id.gradeTextInputEditText), 1);
        pickDate(add.findViewById(R.id.startDateTextInputEditText), 2010, 8, 1);
        pickDate(add.findViewById(R.id.endDateTextInputEditText), 2014, 5, 1);
        add.findViewById(R.id.saveButton).performClick();
        returnTo(profile, add);
        waitFor(() -> texts(section).contains("Computer Science"));
        assertTrue(texts(section), texts(section).contains("Bachelor") && texts(section).contains("National University"));
        assertEquals("Very good", stored.get(0).get("gpa_name"));

        RecyclerView list = section.findViewById(R.id.educationRecyclerView);
        // The first laid-out row is the only saved degree, so its edit icon opens that entry for
        // deletion.
        list.getChildAt(0).findViewById(R.id.editImageView).performClick();
        CreateEducationActivity delete = follow(profile, CreateEducationActivity.class);
        delete.findViewById(R.id.deleteButton).performClick();
        confirm();
        returnTo(profile, delete);
        waitFor(() -> !texts(section).contains("Computer Science"));
        assertTrue(stored.isEmpty());
    }

    @Test
    public void editingListsTheSavedDegreesMajorsAndAFailedLoadIsReported() {
        signInUser("edu-majors@test.org");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEducationActivity.class)
                .putExtra("object", "{\"id\":\"e1\",\"Degree_id\":\"3\",\"degree_level_name\":\"PhD\"}");
        CreateEducationActivity edit = Robolectric.buildActivity(CreateEducationActivity.class, intent).setup().get();
        // Each poll taps the field and dismisses whatever dialog opened, so the next poll's dialog
        // is a fresh one. The wait ends once the list holds the two PhD majors, meaning they have
        // loaded.
        waitFor(() -> { // PhD has two majors
            edit.findViewById(R.id.majorTextInputEditText).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            boolean ok = d instanceof AlertDialog && ((AlertDialog) d).getListView().getCount() == 2;
            if (d != null) d.dismiss();
            return ok;
        });

        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            CreateEducationActivity add = Robolectric.buildActivity(CreateEducationActivity.class).setup().get();
            waitFor(() -> add.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
            // The loading view still hides after the failure, and exactly one toast reports it.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            NetworkController.BASE_URL = url;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void addAnOtherEducation() {
        Map<String, Object> u = signInUser("other-edu@test.org");
        MyProfileActivity profile = openProfile();
        View section = profile.findViewById(R.id.othereducation);

        // Other education uses typed text instead of pickers. With no start date, the save below
        // is refused.
        section.findViewById(R.id.addImageView).performClick();
        CreateOtherEducationActivity add = follow(profile, CreateOtherEducationActivity.class);
        ((EditText) add.findViewById(R.id.degreeLevelTextInputEditText)).setText("Diploma");
        ((EditText) add.findViewById(R.id.majorTextInputEditText)).setText("Design");
        ((EditText) add.findViewById(R.id.institutionNameTextInputEditText)).setText("Art School");
        ((EditText) add.findViewById(R.id.countryTextInputEditText)).setText("Jordan");
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.please_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        // Only the start date is added and the end date stays empty, yet the save succeeds.
        pickDate(add.findViewById(R.id.startDateTextInputEditText), 2015, 8, 1);
        add.findViewById(R.id.saveButton).performClick();
        returnTo(profile, add);
        waitFor(() -> texts(section).contains("Art School"));
        assertEquals("Design", ((List<Map<String, Object>>) u.get("other_education")).get(0).get("major_name"));
        // Saving another education leaves the degree list empty.
        assertTrue(((List<?>) u.get("education")).isEmpty());
    }
}
