/*
 * Robolectric tests for the profile screen, opened from `MainActivity`'s drawer, checking both the
 * shown views and the backend's stored user record. `openProfile` signs in, keeps the backend's
 * map for that user in `user` and waits until the profile data shows. Edit links first fetch their
 * options and then show a dialog fragment. The tests fill it with `type`, `pick` and `date`, save
 * it, then wait for the profile list or text and check `user`, which the backend changes in place.
 * Other tests recreate the screen through `controller`, break requests by pointing the static
 * `NetworkController.BASE_URL` at an unreachable port (restored in `finally`), or leave the screen
 * while requests are still running.
 */
package com.zalnevik.gradsgate.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MainActivity;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.GradsGateApplication;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.dialog.EducationInformationDialog;
import com.zalnevik.gradsgate.library.dialog.LanguagesDialog;
import com.zalnevik.gradsgate.library.dialog.PersonalInformationDialog;
import com.zalnevik.gradsgate.library.dialog.SocialProfileDialog;
import com.zalnevik.gradsgate.library.dialog.WorkExperienceDialog;
import com.zalnevik.gradsgate.library.model.SettingsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileFragmentTest extends AppTestCase {

    /**
     * `activity` is replaced after each `controller.recreate()`, since the old instance is
     * destroyed; helpers that read it must see the new one.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;
    /**
     * The backend's own record for the signed-in user. Saves are checked by reading it after the
     * wait, and a test writes to it to change what the backend returns.
     */
    private Map<String, Object> user;

    /** Signs in, opens the profile from the drawer and waits for it to load. */
    private View openProfile(String email) {
        signIn(email);
        user = backend.userByEmail(email);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Runs the main looper so the fragment transaction has finished before the container's
        // fragment is read.
        idle();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitFor(() -> view.findViewById(R.id.userDataView).getVisibility() == View.VISIBLE);
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks an edit link and waits for its dialog (the options are fetched first). */
    private View openDialog(View profile, int editId, Class<? extends DialogFragment> type) {
        profile.findViewById(editId).performClick();
        // Waits for both the fragment and its view, because the dialog is shown only after its
        // options arrive.
        waitFor(() -> dialog(type) != null && dialog(type).getView() != null);
        return dialog(type).getView();
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        // Returns the first fragment of that class, or null when none is attached; the recreate
        // and failure tests rely on that null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (DialogFragment) f;
        }
        return null;
    }

    /** Opens a picker field and chooses the item at this position. */
    private static void pick(View dialog, int fieldId, int position) {
        pick(dialog.findViewById(fieldId), position);
    }

    private static void date(View dialog, int fieldId, int year) {
        // The month argument is zero-based: year 1990 with 5 and 15 is stored as "1990-06-15".
        pickDate(dialog.findViewById(fieldId), year, 5, 15);
    }

    private static void type(View dialog, int fieldId, String text) {
        ((TextView) dialog.findViewById(fieldId)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int rows(View profile, int recyclerId) {
        // Counts the adapter's items, not the laid-out children, so no layout pass is needed.
        return ((RecyclerView) profile.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void personalInformationIsSavedAndShown() {
        View profile = openProfile("profile-personal@example.com");
        assertEquals("Demo User", text(profile, R.id.usernameTextView));
        View dialog = openDialog(profile, R.id.editPersonalInformationTextView, PersonalInformationDialog.class);
        type(dialog, R.id.firstNameTextInputEditText, "Dana");
        date(dialog, R.id.birthDateTextInputEditText, 1990);
        pick(dialog, R.id.residenceLocationTextInputEditText, 0);
        pick(dialog, R.id.nationalityTextInputEditText, 0);
        // Position 1 of the gender list is stored as "female".
        pick(dialog, R.id.genderTextInputEditText, 1);
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "Dana".equals(text(profile, R.id.firstNameTextView)));
        assertEquals("Dana", user.get("first_name"));
        assertEquals("female", user.get("gender"));
        assertEquals("1990-06-15", user.get("date_of_birth"));
        // The drawer header shows the new first name with the unchanged last name.
        assertEquals("Dana User", text(activity.findViewById(R.id.nav_view), R.id.fullUserNameTextView));
    }

    @Test
    public void anEmptyRequiredFieldIsRefused() {
        View profile = openProfile("profile-empty@example.com");
        View dialog = openDialog(profile, R.id.editPersonalInformationTextView, PersonalInformationDialog.class);
        // A lone space is refused like an empty field, and the stored first name stays "Demo".
        type(dialog, R.id.firstNameTextInputEditText, " ");
        dialog.findViewById(R.id.saveButton).performClick();
        assertEquals(activity.getString(R.string.please_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals("Demo", user.get("first_name"));

        View language = openDialog(profile, R.id.editLanguagesTextView, LanguagesDialog.class);
        // A language without a level is refused, so the stored list stays empty.
        pick(language, R.id.languageNameTextInputEditText, 0);
        language.findViewById(R.id.saveButton).performClick();
        assertEquals(activity.getString(R.string.please_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) user.get("languages")).isEmpty());
    }

    @Test
    public void educationIsAddedToTheList() {
        View profile = openProfile("profile-education@example.com");
        GradsGateApplication.getInstance().settingsModel = new SettingsModel(); // the settings are loaded
        View dialog = openDialog(profile, R.id.editEducationInformationTextView, EducationInformationDialog.class);
        pick(dialog, R.id.degreeLevelTextInputEditText, 0);
        // A wait whose condition is already true: it only lets the work queued by the degree
        // choice run before the major is picked.
        waitFor(() -> true);
        pick(dialog, R.id.majorTextInputEditText, 0);
        type(dialog, R.id.institutionNameTextInputEditText, "City College");
        pick(dialog, R.id.countryTextInputEditText, 0);
        pick(dialog, R.id.gradeTextInputEditText, 0);
        date(dialog, R.id.startDateTextInputEditText, 2010);
        date(dialog, R.id.endDateTextInputEditText, 2014);
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> rows(profile, R.id.educationInformationRecyclerView) == 1);
        List<Map<String, Object>> stored = (List<Map<String, Object>>) user.get("education");
        assertEquals(1, stored.size());
        assertEquals("City College", stored.get(0).get("university_name"));
        // this list has no edit action, so its rows show no edit icon
        RecyclerView rows = profile.findViewById(R.id.educationInformationRecyclerView);
        // The list has no children until it is measured and laid out; `getChildAt(0)` needs this.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.editImageView).getVisibility());
    }

    @Test
    public void workExperienceIsAddedToTheList() {
        View profile = openProfile("profile-work@example.com");
        View dialog = openDialog(profile, R.id.editWorkExperienceTextView, WorkExperienceDialog.class);
        type(dialog, R.id.jobTitleTextInputEditText, "Engineer");
        type(dialog, R.id.companyNameTextInputEditText, "Acme");
        pick(dialog, R.id.industryTextInputEditText, 0);
        pick(dialog, R.id.locationTextInputEditText, 0);
        date(dialog, R.id.startDateTextInputEditText, 2015);
        date(dialog, R.id.endDateTextInputEditText, 2018);
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> rows(profile, R.id.workExperienceRecyclerView) == 1);
        List<Map<String, Object>> stored = (List<Map<String, Object>>) user.get("experience");
        assertEquals("Engineer", stored.get(0).get("job_title"));
        // With an end date given, the entry is stored as no longer working there, `stillwork` "0".
        assertEquals("0", stored.get(0).get("stillwork"));
    }

    @Test
    public void languageIsAddedToTheList() {
        View profile = openProfile("profile-language@example.com");
        View dialog = openDialog(profile, R.id.editLanguagesTextView, LanguagesDialog.class);
        pick(dialog, R.id.languageNameTextInputEditText, 1);
        pick(dialog, R.id.languageLevelTextInputEditText, 0);
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> rows(profile, R.id.languagesRecyclerView) == 1);
        List<Map<String, Object>> stored = (List<Map<String, Object>>) user.get("languages");
        assertEquals(1, stored.size());
    }

    @Test
    public void socialProfilesAreSavedAndShown() {
        View profile = openProfile("profile-social@example.com");
        View dialog = openDialog(profile, R.id.editSocialProfileTextView, SocialProfileDialog.class);
        type(dialog, R.id.facebookTextInputEditText, "https://facebook.com/dana");
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "https://facebook.com/dana".equals(text(profile, R.id.facebookTextView)));
        // The icon becomes clickable once a link is saved.
        assertTrue(profile.findViewById(R.id.facebookImageView).isEnabled());
        List<Map<String, Object>> stored = (List<Map<String, Object>>) user.get("social_links");
        assertEquals("https://facebook.com/dana", stored.get(0).get("url"));
    }

    @Test
    public void aSocialLinkThatNoAppOpensIsIgnored() {
        View profile = openProfile("profile-bad-link@example.com");
        View dialog = openDialog(profile, R.id.editSocialProfileTextView, SocialProfileDialog.class);
        type(dialog, R.id.twitterTextInputEditText, "twitter.com/dana");
        dialog.findViewById(R.id.saveButton).performClick();
        waitFor(() -> profile.findViewById(R.id.twitterImageView).isEnabled());
        // From here, starting an activity that nothing resolves throws. The click below passes
        // only if the profile handles a link no app can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens a link without a scheme
        profile.findViewById(R.id.twitterImageView).performClick();
    }

    @Test
    public void editDialogsCloseWhenTheSystemRecreatesThem() {
        View profile = openProfile("profile-recreate@example.com");
        List<Class<? extends DialogFragment>> types = Arrays.asList(PersonalInformationDialog.class, EducationInformationDialog.class,
                WorkExperienceDialog.class, LanguagesDialog.class, SocialProfileDialog.class);
        int[] edits = {R.id.editPersonalInformationTextView, R.id.editEducationInformationTextView,
                R.id.editWorkExperienceTextView, R.id.editLanguagesTextView, R.id.editSocialProfileTextView};
        // Opens all five dialogs in turn; `edits[i]` is the edit link for `types.get(i)`.
        for (int i = 0; i < edits.length; i++) openDialog(profile, edits[i], types.get(i));
        controller.recreate();
        activity = controller.get();
        idle();
        // After recreation, no edit dialog may come back; the class name labels which one failed.
        for (Class<? extends DialogFragment> type : types) assertNull(type.getSimpleName(), dialog(type));
    }

    @Test
    public void failedRequestsAreReported() throws Exception {
        View profile = openProfile("profile-failures@example.com");
        // With storage permission granted, the photo path goes on to the upload request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            // the options of an edit dialog fail to load: no dialog opens
            for (int edit : new int[] {R.id.editEducationInformationTextView, R.id.editWorkExperienceTextView, R.id.editLanguagesTextView}) {
                // Reset before each click, so a count of 1 means this click's failure showed
                // exactly one toast.
                ShadowToast.reset();
                profile.findViewById(edit).performClick();
                waitFor(() -> ShadowToast.shownToastCount() == 1);
            }
            assertNull(dialog(EducationInformationDialog.class));
            assertNull(dialog(WorkExperienceDialog.class));
            assertNull(dialog(LanguagesDialog.class));

            ShadowToast.reset();
            // Position 1 of the image chooser starts a gallery pick for a result.
            pick(profile.findViewById(R.id.editImageTextView), 1); // the gallery
            Intent pickPhoto = shadowOf(activity).getNextStartedActivityForResult().intent;
            // A temp file stands in for the picked image, and its upload to the unreachable
            // address must show the error toast.
            shadowOf(activity).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("pick", ".png"))));
            waitFor(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            NetworkController.BASE_URL = url;
        }
    }

    @Test
    public void aCameraPhotoIsUploadedAfterTheScreenIsRecreated() {
        openProfile("profile-camera@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public folders are inside the external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        pick(activity.findViewById(R.id.editImageTextView), 0); // the camera
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera result is delivered to the recreated activity, which must still upload it;
        // the wait ends when the backend stores a photo.
        activity = controller.recreate().get(); // the system recreates the screen while the camera is in front
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> user.get("photo") != null);
    }

    @Test
    public void anEditMayBeLeftBeforeItsOptionsLoad() {
        View profile = openProfile("profile-left-edit@example.com");
        profile.findViewById(R.id.editEducationInformationTextView).performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_jobs, 0); // before the options' answer
        // Makes the navigation happen now, so the profile fragment is gone when the options answer
        // arrives.
        activity.getSupportFragmentManager().executePendingTransactions();
        boolean[] later = {false}; // a later request's answer comes after the options'
        NetworkController.getInstance().getEducationInfoData(new SessionManager(activity).getUserToken(), (options, e) -> later[0] = true);
        // Once this later answer arrives, the earlier options answer has already been handled
        // against the departed profile; the test passes if that did not crash.
        waitFor(() -> later[0]);
    }

    @Test
    public void addingAColleagueSendsAConnectionRequest() {
        // Another user exists, so the profile has at least one suggested colleague to add.
        backend.seedUser("profile-colleague-other@example.com", "secret1");
        View profile = openProfile("profile-colleague@example.com");
        RecyclerView colleagues = profile.findViewById(R.id.colleaguesRecyclerView);
        waitFor(() -> profile.findViewById(R.id.colleaguesView).getVisibility() == View.VISIBLE);
        int before = colleagues.getAdapter().getItemCount();
        colleagues.measure(0, 0);
        // Lays out the list so its first row has a view to click.
        colleagues.layout(0, 0, 1000, 200);
        colleagues.getChildAt(0).findViewById(R.id.addImageView).performClick();
        waitFor(() -> colleagues.getAdapter().getItemCount() == before - 1);
        boolean sent = false;
        for (Map<String, Object> c : backend.connections()) {
            // Scans all connections for a pending one sent from this user.
            sent |= user.get("id").equals(c.get("from")) && "pending".equals(c.get("state"));
        }
        assertTrue(sent);
    }

    /** The suggested colleagues, once this many have loaded, laid out. */
    private RecyclerView colleagues(int count) {
        // Looked up again on each call, because recreation replaces the fragment and its views.
        RecyclerView colleagues = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.colleaguesRecyclerView);
        waitFor(() -> colleagues.getAdapter().getItemCount() == count);
        colleagues.measure(0, 0);
        // A wide layout gives both suggested rows a view.
        colleagues.layout(0, 0, 2000, 400);
        return colleagues;
    }

    @Test
    public void colleaguesAddedInARowAreBothRemoved() throws Exception {
        for (String name : new String[] {"Ann", "Bob"}) {
            // Both seeded users share `university_id` "row".
            Members.seed(backend, "profile-row-" + name + "@example.com", name, "Row").put("university_id", "row");
        }
        openProfile("profile-row@example.com");
        // Giving this user the same `university_id` makes Ann and Bob its suggestions; the
        // recreation below reloads them.
        user.put("university_id", "row");
        activity = controller.recreate().get(); // the suggestions load again
        colleagues(2).getChildAt(0).performClick(); // that colleague's profile
        Intent other = shadowOf(activity).getNextStartedActivityForResult().intent;
        activity = controller.recreate().get(); // recreated while that profile is in front
        // The other profile's result is delivered to the recreated screen, which still lists both
        // suggestions.
        shadowOf(activity).receiveResult(other, Const.RESULT_CODE_OTHER_PROFILE_TO_PROFILE_FRAGMENT_REMOVE, null);
        RecyclerView colleagues = colleagues(2);
        // the second is added before the first one's answer is handled
        colleagues.getChildAt(0).findViewById(R.id.addImageView).performClick();
        idle();
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
        colleagues.getChildAt(1).findViewById(R.id.addImageView).performClick();
        // Both added colleagues must leave the list.
        waitFor(() -> colleagues.getAdapter().getItemCount() == 0);
    }

    @Test
    public void leavingTheProfileBeforeItLoadsDoesNotCrash() throws Exception {
        signIn("profile-left@example.com");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Creates the profile fragment so its data requests start before it is removed.
        activity.getSupportFragmentManager().executePendingTransactions(); // the profile asks for its data
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        activity.getSupportFragmentManager().beginTransaction().remove(profile).commitNow();
        // Gives the answers time to arrive; the idle below then runs their callbacks against the
        // removed fragment, and the test passes if none crashes.
        Thread.sleep(1000);
        idle();
    }
}
