/*
 * Takes the profile's work experience section through adding, editing and deleting one job,
 * checking the rendered rows and the user's stored experience list. The add step also checks the
 * rule that an end date is required while the currently switch is off. All the steps share one
 * entry and one profile screen, so they depend on running in this order.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class CreateWorkExperienceActivityTest extends ProfileTestCase {

    @SuppressWarnings("unchecked")
    @Test
    public void addChangeAndDeleteAJob() {
        Map<String, Object> u = signInUser("work-crud@test.org");
        // The later assertions read this backend list after each step.
        List<Map<String, Object>> stored = (List<Map<String, Object>>) u.get("experience");
        MyProfileActivity profile = openProfile();
        View section = profile.findViewById(R.id.workExperience);

        section.findViewById(R.id.addImageView).performClick();
        CreateWorkExperienceActivity add = follow(profile, CreateWorkExperienceActivity.class);
        waitFor(() -> add.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
        ((EditText) add.findViewById(R.id.jobTitleTextInputEditText)).setText("Engineer");
        ((EditText) add.findViewById(R.id.companyNameTextInputEditText)).setText("Acme");
        pick(add.findViewById(R.id.industryTextInputEditText), 0);
        pick(add.findViewById(R.id.locationTextInputEditText), 1);
        // The month is zero-based as in Calendar, so 2 is stored as March, which gives the
        // 2019-03-05 asserted below.
        pickDate(add.findViewById(R.id.startDateTextInputEditText), 2019, 2, 5);
        // the end date is required while "currently" is off
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.please_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        // A refused save sends nothing, so the stored list is still empty.
        assertTrue(stored.isEmpty());
        // Turning currently on drops the end date rule, and the row then shows Current where an
        // end year would go.
        add.findViewById(R.id.currentlySwitch).performClick();
        add.findViewById(R.id.saveButton).performClick();
        returnTo(profile, add);
        // The row text joins title, company, location and year range with line breaks; location
        // index 1 shows as Egypt.
        waitFor(() -> texts(section).contains("Engineer\nAcme\nEgypt\n2019 - Current"));
        assertEquals("2019-03-05", stored.get(0).get("start_date"));
        // Industry index 0 is stored by its name, not by an id.
        assertEquals("Information Technology", stored.get(0).get("industry_name"));

        // change: no longer there, ended 2021
        RecyclerView list = section.findViewById(R.id.workExperienceRecyclerView);
        list.getChildAt(0).findViewById(R.id.editImageView).performClick();
        CreateWorkExperienceActivity edit = follow(profile, CreateWorkExperienceActivity.class);
        // The edit form is filled from the stored entry.
        assertEquals("Acme", ((EditText) edit.findViewById(R.id.companyNameTextInputEditText)).getText().toString());
        // Turning currently off again makes the end date required, so one is picked before saving.
        edit.findViewById(R.id.currentlySwitch).performClick();
        // Month 0 is January under the zero-based month, which makes this January 31, 2021.
        pickDate(edit.findViewById(R.id.endDateTextInputEditText), 2021, 0, 31);
        edit.findViewById(R.id.saveButton).performClick();
        returnTo(profile, edit);
        waitFor(() -> texts(section).contains("2019 - 2021"));
        assertEquals(1, stored.size());
        // Once the job has ended, stillwork is stored as the string 0.
        assertEquals("0", stored.get(0).get("stillwork"));

        list.getChildAt(0).findViewById(R.id.editImageView).performClick();
        CreateWorkExperienceActivity delete = follow(profile, CreateWorkExperienceActivity.class);
        delete.findViewById(R.id.deleteButton).performClick();
        confirm();
        returnTo(profile, delete);
        waitFor(() -> !texts(section).contains("Acme"));
        assertTrue(stored.isEmpty());
    }
}
