/*
 * Exercises MyProfileActivity and the screens it opens against the backend's user record. The map
 * returned by signInUser is shared with the backend: rows added to it before the profile opens
 * appear in the fetched profile, and values the app saves are read back from the same map. Answers
 * the app expects from other apps, such as gallery picks, camera shots, file choices and
 * permission answers, are injected with receiveResult or by calling onRequestPermissionsResult
 * directly. Recreation tests use ActivityController.recreate to check what a screen keeps across a
 * configuration change. Network answers arrive on other threads, so each check waits with waitFor.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalnevik.gradsgate.library.activity.gallery.GalleryImageSliderActivity;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;

import com.zalnevik.gradsgate.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import java.util.List;
import java.util.Map;

public class MyProfileActivityTest extends ProfileTestCase {

    @SuppressWarnings("unchecked")
    @Test
    public void showsEverySection() {
        Map<String, Object> u = signInUser("profile-show@test.org");
        u.put("mobile", "0551234567");
        u.put("gender", "male");
        u.put("date_of_birth", "1990-03-05");
        ((List<Map<String, Object>>) u.get("experience")).add(row("ID", "w1", "job_title", "Engineer",
                "company_name", "Acme", "location_name", "France", "start_date", "2020-01-01", "stillwork", "1"));
        ((List<Map<String, Object>>) u.get("education")).add(row("id", "e1", "degree_level_name", "Bachelor",
                "major_name", "Physics", "university_name", "KSU", "Start_Date", "2010-09-01", "End_Date", "2014-06-01"));
        ((List<Map<String, Object>>) u.get("other_education")).add(row("id", "e2", "degree_level_name", "Diploma",
                "major_name", "Design", "Institute", "Art School", "Start_Date", "2015-09-01", "End_Date", "2016-06-01"));
        ((List<Map<String, Object>>) u.get("languages")).add(row("id", "l1", "lang_name", "English", "prof_name", "Fluent"));
        ((List<Map<String, Object>>) u.get("social_links")).add(row("socialName", "twitter", "url", "https://twitter.com/demo"));

        // Opens the profile only after the record is filled, so the first profile request returns
        // every section seeded above.
        MyProfileActivity activity = openProfile();
        // Waits on the language section; the assertions after it assume the rest of the profile
        // has been filled in by then.
        waitFor(() -> texts(activity.findViewById(R.id.language)).contains("English"));
        assertEquals("Demo User\n", texts(activity.findViewById(R.id.usernameTextView)));
        String personal = texts(activity.findViewById(R.id.personalInformation));
        // The stored date 1990-03-05 is shown as Mar 05 1990.
        assertTrue(personal, personal.contains("0551234567") && personal.contains("male") && personal.contains("Mar 05 1990"));
        // With stillwork set to 1, the end of the job shows as Current: a start of 2020-01-01
        // becomes 2020 - Current.
        assertTrue(texts(activity.findViewById(R.id.workExperience)).contains("Engineer\nAcme\nFrance\n2020 - Current"));
        assertTrue(texts(activity.findViewById(R.id.education)).contains("Physics"));
        assertTrue(texts(activity.findViewById(R.id.othereducation)).contains("Art School"));
        assertTrue(texts(activity.findViewById(R.id.language)).contains("Fluent"));
        // Only a twitter link was seeded, so only its icon is enabled and the facebook icon stays
        // disabled.
        assertTrue(activity.findViewById(R.id.twitterImageView).isEnabled());
        assertFalse(activity.findViewById(R.id.facebookImageView).isEnabled());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sectionsKeepTheirDataAndActionsAfterRecreation() {
        Map<String, Object> u = signInUser("profile-recreate@test.org");
        ((List<Map<String, Object>>) u.get("languages")).add(row("id", "l1", "lang_name", "English", "prof_name", "Fluent"));
        ((List<Map<String, Object>>) u.get("other_education")).add(row("id", "e2", "Institute", "Art School", "Start_Date", "2015-09-01"));
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
        // Opening the upload dialog before recreate checks that a dialog fragment left open does
        // not come back afterwards.
        controller.get().findViewById(R.id.editUploadResume).performClick(); // a dialog open during the rotation
        controller.recreate();
        MyProfileActivity profile = controller.get();
        // Waits for both seeded sections, which shows the data is shown again on the new instance.
        waitFor(() -> texts(profile.findViewById(R.id.language)).contains("English") && texts(profile.findViewById(R.id.othereducation)).contains("Art School"));
        Fragment page = profile.getSupportFragmentManager().findFragmentById(R.id.container);
        // The dialog is looked up in the child fragment manager of the page fragment in the
        // container, which is where it lives.
        assertNull(page.getChildFragmentManager().findFragmentByTag("UploadResumeDialog"));
        // Clicking the language section's add button still starts CreateLanguageActivity, so its
        // click handler was bound again on the new instance.
        profile.findViewById(R.id.language).findViewById(R.id.addImageView).performClick();
        assertEquals(CreateLanguageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editPersonalInformation() {
        Map<String, Object> u = signInUser("personal-edit@test.org");
        MyProfileActivity profile = openProfile();
        profile.findViewById(R.id.editUserView).performClick();
        EditPersonalInformationActivity edit = follow(profile, EditPersonalInformationActivity.class);
        // The form is filled from a request, so the first-name field is checked only after the
        // loading view hides.
        waitFor(() -> edit.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
        assertEquals("Demo", ((EditText) edit.findViewById(R.id.firstNameTextInputEditText)).getText().toString());
        ((EditText) edit.findViewById(R.id.firstNameTextInputEditText)).setText(" ");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(edit.getString(R.string.please_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.firstNameTextInputEditText)).setText("Dana");
        // Months are zero-based, so 6 is July, and the profile later shows Jul 14 1991.
        pickDate(edit.findViewById(R.id.birthDateTextInputEditText), 1991, 6, 14);
        pick(edit.findViewById(R.id.residenceLocationTextInputEditText), 1);
        // The city list fills only after the cities request answers, so each pass reopens the
        // list, checks that its first entry is Cairo and dismisses it. Picking before then would
        // choose from an empty list.
        waitFor(() -> { // the cities of Egypt arrive
            edit.findViewById(R.id.cityTextInputEditText).performClick();
            androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            boolean ok = d.getListView().getCount() > 0 && "Cairo".equals(d.getListView().getItemAtPosition(0).toString());
            d.dismiss();
            return ok;
        });
        pick(edit.findViewById(R.id.cityTextInputEditText), 0);
        pick(edit.findViewById(R.id.nationalityTextInputEditText), 2);
        // Gender item 1 is saved as female, as the record check below confirms.
        pick(edit.findViewById(R.id.genderTextInputEditText), 1);
        ((EditText) edit.findViewById(R.id.mobileNumberTextInputEditText)).setText("0790000000");
        edit.findViewById(R.id.saveButton).performClick();
        returnTo(profile, edit);
        // The header shows the new first name with the last name kept from the record: Dana plus
        // User.
        waitFor(() -> texts(profile.findViewById(R.id.usernameTextView)).equals("Dana User\n"));
        String personal = texts(profile.findViewById(R.id.personalInformation));
        assertTrue(personal, personal.contains("Cairo, Egypt") && personal.contains("Jul 14 1991") && personal.contains("Jordanian"));
        assertEquals("female", u.get("gender"));
        assertEquals("0790000000", u.get("mobile"));
        // Saving also updates the stored session, not only the backend record.
        assertEquals("Dana", new SessionManager(profile).getFirstName());
    }

    /** Opens the bottom-sheet list the click showed and picks the item at index. */
    private static void sheetPick(View button, int index) {
        button.performClick();
        // The bottom sheet's list is the first child of the design_bottom_sheet view. An item
        // click on it runs that option's handler just as a tap would.
        ListView list = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(
                com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        list.performItemClick(null, index, index);
    }

    @Test
    public void uploadAProfilePhotoFromTheGalleryAndACoverFromTheCamera() throws Exception {
        Map<String, Object> u = signInUser("photos@test.org");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public folders are inside the external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the public directory set to the storage root, the pictures folder resolves inside
        // it, which is where the listing of the camera file looks below.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MyProfileActivity profile = openProfile();
        // Only the four PNG signature bytes are written as the picked image's content.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        File image = File.createTempFile("pick", ".png");
        Files.write(image.toPath(), png);

        // Item 1 of the photo sheet opens the gallery pick, as the action check below confirms.
        sheetPick(profile.findViewById(R.id.btnChangeProfileImage), 1);
        Intent pickPhoto = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickPhoto.getAction());
        shadowOf(profile).receiveResult(pickPhoto, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Passes once the record holds a non-empty photo and the session's image URL equals it, so
        // both the upload and the session update are checked.
        waitFor(() -> u.get("photo") != null && !"".equals(u.get("photo")) && u.get("photo").equals(new SessionManager(profile).getImageUrl()));

        sheetPick(profile.findViewById(R.id.btnChangeCoverImage), 0);
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its picture to the file that the app named for it
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), profile.getString(R.string.folder_name)).listFiles();
        Files.write(shots[0].toPath(), png);
        shadowOf(profile).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        waitFor(() -> !"".equals(u.get("cover_photo")));
        // The cover is a separate upload, so its stored value must differ from the profile
        // photo's.
        assertNotEquals(u.get("photo"), u.get("cover_photo"));
    }

    @Test
    public void aCameraCoverIsUploadedAfterTheScreenIsRecreated() {
        Map<String, Object> u = signInUser("camera-recreate@test.org");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
        sheetPick(controller.get().findViewById(R.id.btnChangeCoverImage), 0);
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        MyProfileActivity profile = controller.recreate().get(); // the system recreates the screen while the camera is in front
        // The result reaches the new instance, so the cover uploads only if the capture's target
        // file survived recreation.
        shadowOf(profile).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        waitFor(() -> !"".equals(u.get("cover_photo")));
        // The photo field stays untouched, which shows the capture was taken as a cover and not as
        // a profile photo.
        assertNull(u.get("photo"));
    }

    @Test
    public void aRefusedPhotoPermissionIsNotAskedForAgain() {
        signInUser("camera-refused@test.org");
        // Only CAMERA is granted, so choosing item 0 makes the screen request permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyProfileActivity profile = openProfile();
        sheetPick(profile.findViewById(R.id.btnChangeProfileImage), 0);
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // The results answer the requested permissions in order: the first is refused and the
        // second granted.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}); // storage refused for good
        // Handling the refusal must not start a new request, so the last request is still the same
        // object.
        assertSame(request, shadowOf(profile).getLastRequestedPermission());
        // asked again while that request is still open, the system answers at once with no results
        sheetPick(profile.findViewById(R.id.btnChangeProfileImage), 0);
        // A later tap does request again and produces a new request object.
        assertNotSame(request, shadowOf(profile).getLastRequestedPermission());
    }

    @Test
    public void aFailedPhotoUploadIsReported() throws Exception {
        signInUser("photo-fail@test.org");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyProfileActivity profile = openProfile();
        sheetPick(profile.findViewById(R.id.btnChangeProfileImage), 1);
        Intent pickPhoto = shadowOf(profile).getNextStartedActivityForResult().intent;
        String url = NetworkController.BASE_URL;
        // Sends only the upload that follows to another local address; the finally block restores
        // the shared static for later tests.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            shadowOf(profile).receiveResult(pickPhoto, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("pick", ".png"))));
            // Searches the whole window's view tree for the error string followed by a colon, so
            // the check does not depend on which view shows the message.
            waitFor(() -> texts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.error) + ": "));
        } finally {
            NetworkController.BASE_URL = url;
        }
    }

    @Test
    public void uploadAResumeThenViewAndDownloadTheCv() throws Exception {
        Map<String, Object> u = signInUser("resume@test.org");
        MyProfileActivity profile = openProfile();
        File pdf = File.createTempFile("cv-", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 resume".getBytes());

        profile.findViewById(R.id.editUploadResume).performClick();
        // Idling runs the fragment transaction that adds the dialog, so the lookup below finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment page = profile.getSupportFragmentManager().findFragmentById(R.id.container);
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("UploadResumeDialog");
        // There is no resume yet, so the my-resume button is hidden.
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.btnMyResume).getVisibility());
        dialog.requireView().findViewById(R.id.btnUploadPdf).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // A confirmation AlertDialog opens after the file is chosen; confirm accepts it, and the
        // upload then sets resume_file on the record.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        confirm();
        assertFalse(((String) u.get("resume_file")).isEmpty());

        shadowOf(profile).clearNextStartedActivities(); // the file chooser
        profile.findViewById(R.id.btnCv).performClick();
        // The CV screen starts only after an asynchronous step, so the test waits until an intent
        // is queued before taking it.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent cv = shadowOf(profile).getNextStartedActivity();
        // The first entry of the url list passed to the slider must be the stored resume file.
        assertEquals(u.get("resume_file"), cv.getStringArrayListExtra("url").get(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryImageSliderActivity slider = Robolectric.buildActivity(GalleryImageSliderActivity.class, cv).setup().get();
        slider.findViewById(R.id.btnDownload).performClick();
        DownloadManager dm = (DownloadManager) slider.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        Uri url = shadowOf(shadowOf(dm).getRequest(0)).getUri();
        // The download targets /api/download-resume/ followed by the user's token, not the stored
        // file URL.
        assertTrue(url.toString(), url.getPath().endsWith("/api/download-resume/" + new SessionManager(profile).getUserToken()));
        // Fetching that address checks that the backend answers 200 with a PDF content type.
        HttpURLConnection download = (HttpURLConnection) new URL(url.toString()).openConnection();
        assertEquals(200, download.getResponseCode());
        assertEquals("application/pdf", download.getContentType());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aSocialLinkNoAppCanOpenIsDropped() {
        Map<String, Object> u = signInUser("profile-link@test.org");
        ((List<Map<String, Object>>) u.get("social_links")).add(row("socialName", "twitter", "url", "twitter.com/demo"));
        MyProfileActivity activity = openProfile();
        waitFor(() -> activity.findViewById(R.id.twitterImageView).isEnabled());
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.twitterImageView).performClick();
        // No intent is recorded, so the click started nothing and the screen did not crash.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
