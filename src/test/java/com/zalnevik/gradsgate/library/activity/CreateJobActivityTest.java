/*
 * Creates jobs through CreateJobActivity, opened from the jobs tab, filling text fields and
 * picking options and a place with the inherited helpers. It checks what the backend stored and
 * that the job then shows in the feed. It also checks that a form missing required fields is
 * refused without posting. Another test registers a content provider whose rows never exist, to
 * show that an image that cannot be resolved to a file is not attached.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.SignedInTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class CreateJobActivityTest extends SignedInTestCase {

    /** A picked image's provider that has no file behind it: the asked columns, no row. */
    public static class NoFile extends ContentProvider {
        /**
         * The cursor has the requested columns but no rows, so any lookup of a file path behind
         * the uri finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return new MatrixCursor(projection); }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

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
        // pick returns the chosen item's text; for the industry, that text is expected to appear
        // in the field.
        String industry = pick(create, R.id.jobIndustryEditText, 0);
        pick(create, R.id.jobMajorEditText, 0);
        String role = pick(create, R.id.jobRoleEditText, 0);
        // Job type uses option 1 while role uses option 0, so the inequality check below catches
        // the two values being swapped when saved.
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
        // The latitude from "24.7136, 46.6753" is stored as the string "24.7136".
        assertEquals("24.7136", job.get("lat"));
        assertEquals(jobType, job.get("job_type"));
        assertFalse(jobType.equals(role));

        // Returning RESULT_OK for the create intent makes main's feed show the new job.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // findText only matches shown views, so the row must be visible, not just bound.
        waitFor(() -> findText(main.findViewById(R.id.feedRecyclerView), "QA Engineer") != null);
    }

    @Test
    public void missingRequiredFieldsAreRefused() {
        signIn("jobs-missing@example.com");
        CreateJobActivity create = Robolectric.buildActivity(CreateJobActivity.class).setup().get();
        type(create, R.id.jobTitleEditText, "Half a job");
        // The count is taken just before saving, so a refused save leaves it unchanged.
        int before = backend.posts().size();
        create.findViewById(R.id.jobSavePostTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(create.getString(R.string.please_fill_in_all_fields),
                ((TextView) create.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(create.isFinishing());
        assertEquals(before, backend.posts().size());
    }

    @Test
    public void anImageWithoutAFileLeavesTheJobWithoutAnImage() {
        signIn("jobs-image@example.com");
        // Registers NoFile under the "nofile" authority that the picked uri below uses.
        Robolectric.setupContentProvider(NoFile.class, "nofile");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateJobActivity create = Robolectric.buildActivity(CreateJobActivity.class).setup().get();
        create.findViewById(R.id.jobUploadImageTextView).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nofile/images/1")));
        // The uri has no file behind it, so no image is attached and the image view stays hidden.
        assertEquals(View.GONE, create.findViewById(R.id.jobImageView).getVisibility());
    }
}
