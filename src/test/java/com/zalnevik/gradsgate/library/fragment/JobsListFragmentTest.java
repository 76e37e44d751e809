/*
 * Drives the jobs tab and the job detail screen against the test backend. openTab builds the main
 * activity and switches tab, openRow taps a list row and returns the intent it fires, and openJob
 * chains them and starts PostActivity from that intent. The tests cover applying after a resume is
 * picked, applying by email, a refusal when the session and the backend disagree about a resume,
 * and the error view when loading the list fails.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.SignedInTestCase;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.activity.PostActivity;
import com.zalnevik.gradsgate.library.activity.dialogs.UploadResumeDialog.UploadResumeDialog;
import com.zalnevik.gradsgate.library.application.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

public class JobsListFragmentTest extends SignedInTestCase {

    /**
     * Also used by EventListFragmentTest. Idling the main looper runs the tab switch's pending
     * work before the caller looks for views.
     */
    static NewMainActivity openTab(int tab) {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.selectPage(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Waits for the row showing the text in the main screen's list, taps it and returns the started intent. */
    public static Intent openRow(NewMainActivity main, String text) {
        waitFor(() -> findText(main.findViewById(R.id.feedRecyclerView), text) != null);
        // findText may return a view nested inside the row, so the loop climbs to the
        // RecyclerView's direct child, the item view, and clicks that.
        View row = findText(main.findViewById(R.id.feedRecyclerView), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        // Robolectric records started activities without launching them, so the caller builds the
        // target screen from this intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private PostActivity openJob(String title) {
        Intent details = openRow(openTab(R.id.nav_jobs), title);
        assertEquals(PostActivity.class.getName(), details.getComponent().getClassName());
        PostActivity post = Robolectric.buildActivity(PostActivity.class, details).setup().get();
        waitFor(() -> post.findViewById(R.id.applyTextView) != null
                && post.findViewById(R.id.applyTextView).getVisibility() == View.VISIBLE);
        return post;
    }

    @Test
    public void aJobOpensFromTheListAndTheApplicationUploadsAResumeFirst() throws Exception {
        String token = signIn("jobs-apply@example.com");
        Map<String, Object> job = createPost(token, "job", "job_title", "Data Analyst", "company", "Acme", "body", "Numbers");
        // The test treats the returned map as the backend's record. The flag set here is expected
        // to reach the app, and applicants is read from the same map at the end.
        job.put("require_resume", "1");
        PostActivity post = openJob("Data Analyst");
        assertEquals("Data Analyst", ((TextView) post.findViewById(R.id.usernameTextView)).getText().toString());
        TextView apply = post.findViewById(R.id.applyTextView);
        apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by tag in the child fragment manager of the fragment in
        // R.id.container, which is where the apply click is expected to show it.
        UploadResumeDialog dialog = (UploadResumeDialog) post.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag(UploadResumeDialog.Companion.getTAG());
        dialog.requireView().findViewById(R.id.btnUploadPdf).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        File pdf = File.createTempFile("resume", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 resume".getBytes());
        // The file picker is answered with RESULT_OK and the Uri of a temp file whose content
        // starts with a PDF header.
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        waitFor(() -> "Applied".equals(apply.getText().toString()));
        Map<String, Object> user = backend.userByEmail("jobs-apply@example.com");
        assertFalse(user.get("resume_file").toString().isEmpty());
        assertTrue(((Set<?>) job.get("applicants")).contains(user.get("id")));
    }

    @Test
    public void applyingGoesByEmailOrIsRefusedWithoutAResumeOnTheBackend() {
        String token = signIn("jobs-refused@example.com");
        Map<String, Object> job = createPost(token, "job", "job_title", "Auditor", "company", "Acme", "body", "Books");
        job.put("require_resume", "1");
        createPost(token, "job", "job_title", "Mail Clerk", "company", "Post Co", "body", "Mail", "email", "hr@post.example");

        PostActivity mail = openJob("Mail Clerk");
        mail.findViewById(R.id.applyTextView).performClick();
        // A job with an email is applied to through a chooser that wraps a mailto intent.
        Intent chooser = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri mailto = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto:hr@post.example", mailto.getScheme() + ":" + mailto.getSchemeSpecificPart());

        // The session believes a resume was sent (after the main screen stored the profile's
        // none), the backend has none: the application is refused.
        SessionManager session = new SessionManager(mail);
        // Waiting for the stored value first keeps the main screen's profile load from overwriting
        // the "done" set on the next line.
        waitFor(() -> session.getResume() != null);
        session.setResume("done");
        PostActivity post = Robolectric.buildActivity(PostActivity.class,
                new Intent().putExtra("eventId", (String) job.get("id"))).setup().get();
        waitFor(() -> post.findViewById(R.id.applyTextView) != null
                && post.findViewById(R.id.applyTextView).getVisibility() == View.VISIBLE);
        TextView apply = post.findViewById(R.id.applyTextView);
        apply.performClick();
        // No dialog appears because the session reports a resume. The refusal shows as the button
        // enabled again with Apply and no applicant recorded on the job.
        assertNull(post.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag(UploadResumeDialog.Companion.getTAG()));
        waitFor(apply::isEnabled);
        assertEquals("Apply", apply.getText().toString());
        assertTrue(((Set<?>) job.get("applicants")).isEmpty());
    }

    @Test
    public void aFailedListShowsTheErrorViewWithRetry() {
        signIn("jobs-error@example.com");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Logging out after the main screen is built leaves the jobs request without a session, so
        // it is expected to fail.
        new SessionManager(main).loginOut();
        main.selectPage(R.id.nav_jobs);
        waitFor(() -> main.findViewById(R.id.snackbar_text) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.errorView).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.snackbar_text)).getText().toString().startsWith(main.getString(R.string.error)));
        assertNotNull(findText(main.getWindow().getDecorView(), main.getString(R.string.retry_now)));
    }
}
