package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.SignedInTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class CreateJobActivityTest extends SignedInTestCase {

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void aNewJobIsSavedAndShowsInTheJobsList() throws Exception {
        signIn("jobs-create@example.com");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.selectPage(R.id.nav_jobs);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.addFloatingActionButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CreateJobActivity create = Robolectric.buildActivity(CreateJobActivity.class, intent).setup().get();

        type(create, R.id.jobTitleEditText, "QA Engineer");
        type(create, R.id.companyEditText, "Globex");
        type(create, R.id.jobEditText, "Test all the things");
        String industry = pick(create, R.id.jobIndustryEditText, 0);
        pick(create, R.id.jobMajorEditText, 0);
        String role = pick(create, R.id.jobRoleEditText, 0);
        String jobType = pick(create, R.id.jobJobTypeEditText, 1);
        assertEquals(industry, ((TextView) create.findViewById(R.id.jobIndustryEditText)).getText().toString());
        pickPlace(create, R.id.jobLocationEditText, "Riyadh", "24.7136, 46.6753");
        assertEquals("Riyadh", ((TextView) create.findViewById(R.id.jobLocationEditText)).getText().toString());
        create.findViewById(R.id.jobSavePostTextView).performClick();

        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        List<Map<String, Object>> posts = backend.posts();
        Map<String, Object> job = posts.get(posts.size() - 1);
        assertEquals("QA Engineer", job.get("job_title"));
        assertEquals("Globex", job.get("company"));
        assertEquals("24.7136", job.get("lat"));
        assertEquals(jobType, job.get("job_type"));
        assertFalse(jobType.equals(role));

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> findText(main.findViewById(R.id.feedRecyclerView), "QA Engineer") != null);
    }

    @Test
    public void missingRequiredFieldsAreRefused() {
        signIn("jobs-missing@example.com");
        CreateJobActivity create = Robolectric.buildActivity(CreateJobActivity.class).setup().get();
        type(create, R.id.jobTitleEditText, "Half a job");
        int before = backend.posts().size();
        create.findViewById(R.id.jobSavePostTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(create.getString(R.string.please_fill_in_all_fields),
                ((TextView) create.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(create.isFinishing());
        assertEquals(before, backend.posts().size());
    }
}
