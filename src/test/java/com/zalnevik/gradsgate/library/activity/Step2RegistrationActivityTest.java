/*
 * Robolectric tests of the second registration step, opened the way the app opens it. A member is
 * signed in and marked unverified on the backend record and in SessionManager. DispatchActivity
 * then routes them to Step2RegistrationActivity, and openScreen waits until the add-education
 * button is visible before handing the screen over. fillRequired fills every required field
 * through the form's public views, using the pick and pickPlace helpers from AppTestCase. The
 * tests then check the "step2" map the backend stored, validation errors, the next activity
 * started and the two ways of choosing a profile image. The last test builds an AddWorksView on
 * its own, with no activity.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.libs.AddEducationView;
import com.zalnevik.gradsgate.library.libs.AddOtherEducationView;
import com.zalnevik.gradsgate.library.libs.AddWorksView;
import com.zalnevik.gradsgate.library.libs.ExtraFieldsLayout;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model;
import com.zalnevik.gradsgate.library.model.Step2Models.Step3Model_Base;
import com.zalnevik.gradsgate.library.model.Step2Models.WorkExpModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Step2RegistrationActivityTest extends AppTestCase {

    /** Signs in a user whose email is confirmed but whose registration is not done, as the login flow does. */
    static String signInNewUser(String email) {
        String token = signIn(email);
        // The flag is cleared both on the backend record and in the local session, so both sides
        // agree the registration is not finished.
        backend.userByEmail(email).put("verified", false);
        new SessionManager(RuntimeEnvironment.getApplication()).setIsVerified(false);
        return token;
    }

    /** Opens step 2 the way the app does: DispatchActivity routes the signed-in user there. */
    private static Step2RegistrationActivity open(String email) {
        return openScreen(email).get();
    }

    /**
     * Returns the controller rather than the activity so a test can recreate the screen later.
     */
    private static ActivityController<Step2RegistrationActivity> openScreen(String email) {
        signInNewUser(email);
        Intent next = shadowOf(Robolectric.buildActivity(DispatchActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<Step2RegistrationActivity> screen = Robolectric.buildActivity(Step2RegistrationActivity.class, next).setup();
        // The form's fields are built from a backend answer, so the test waits for the
        // add-education button to appear; filling earlier would target views that do not exist
        // yet.
        waitFor(() -> screen.get().findViewById(R.id.addEdu).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Fields are chosen by list index. The degree index is the caller's choice: 0 is saved as ed_d
     * "1" and 1 as "2", as the save test shows.
     */
    private static void fillEducation(AddEducationView edu, int degree) {
        pick(edu.txtDegreeLevel, degree);
        pick(edu.txtFaculty, 0);
        pick(edu.txtMajor, 0);
        pick(edu.txtCountry, 0);
        edu.txtStartDate.setText("2013-09-01");
        edu.txtEndDate.setText("2017-06-30");
    }

    /** Fills the personal fields (the city picked with its coordinates), the first education, a job and another education. */
    private static void fillRequired(Step2RegistrationActivity a) throws Exception {
        a.txtPhone.setText("0500000001");
        // pickPlace sets the shown city name along with its coordinates; the backend later
        // receives them as "24.7136,46.6753", without the space.
        pickPlace(a, R.id.txtCountry, "Riyadh", "24.7136, 46.6753");
        assertEquals("Riyadh", a.txtCountry.getText().toString());
        // Gender index 1 is saved as "female", and member type index 0 as "10".
        pick(a.txtGender, 1);
        pick(a.txtMemberType, 0);
        a.txtBirthDay.setText("1995-04-03");
        ((ExtraFieldsLayout) a.extraFieldsViews.getChildAt(0)).txtLbValue.setText("S-1234");
        AddEducationView first = (AddEducationView) a.educationViews.getChildAt(0);
        fillEducation(first, 0);
        // Index 1 in the first education's own extra drop-down is saved as {id=2, value=2}.
        pick(first.addExtraFieldViews.get(0).txtDropDown, 1);
        AddWorksView work = (AddWorksView) a.worksViews.getChildAt(0);
        work.txtJobTitle.setText("Engineer");
        work.txtCompanyName.setText("Acme");
        pick(work.txtIndustry, 0);
        // Work country index 1 is saved as ex_l "2".
        pick(work.txtCountry, 1);
        work.txtStartDate.setText("2017-08-01");
        // The "still working" switch is saved as stillwork true.
        work.aSwitch.setChecked(true);
        AddOtherEducationView other = (AddOtherEducationView) a.otherEducationViews.getChildAt(0);
        other.txtInstitutionLevel.setText("Open Academy");
    }

    @Test
    public void savingStep2StoresEverythingOnTheBackendAndOpensStep3() throws Exception {
        String email = "step2-save@example.com";
        Step2RegistrationActivity a = open(email);
        fillRequired(a);
        // A second education block is added; it gets no extra fields, so it is saved with an empty
        // list.
        a.addEdu.performClick();
        AddEducationView second = (AddEducationView) a.educationViews.getChildAt(1);
        second.txtUniversityName.setText("National University");
        fillEducation(second, 1);

        a.findViewById(R.id.saveButton).performClick();
        // Saving is asynchronous, and the screen finishes only after the backend has answered, so
        // the test polls for that.
        waitFor(() -> a.isFinishing());

        Intent step3 = shadowOf(a).getNextStartedActivity();
        assertEquals(Step3RegistrationActivity.class.getName(), step3.getComponent().getClassName());
        Step3Model_Base data = step3.getParcelableExtra("data");
        // The step 3 model handed on in the "data" extra carries three fields.
        assertEquals(3, data.getFields().size());
        // After a successful save, the local session counts the member as verified.
        assertTrue(new SessionManager(a).isVerified());

        Map<String, Object> saved = (Map<String, Object>) backend.userByEmail(email).get("step2");
        assertEquals("0500000001", saved.get("phone"));
        assertEquals("24.7136,46.6753", saved.get("country"));
        assertEquals("female", saved.get("gender"));
        assertEquals("10", saved.get("memberType"));
        assertEquals("1995-04-03", saved.get("date_of_birth"));
        assertEquals("[{id=1, value=S-1234}]", saved.get("extra_fields").toString());
        List<Map<String, Object>> edus = (List<Map<String, Object>>) saved.get("education");
        // The test never types an institution for the first education, so this name comes from the
        // form itself.
        assertEquals("GradsGate University", edus.get(0).get("ed_i"));
        assertEquals("1", edus.get(0).get("ed_d"));
        assertEquals("1", edus.get(0).get("ed_c"));
        assertEquals("1", edus.get(0).get("ed_m"));
        assertEquals("[{id=2, value=2}]", edus.get(0).get("extra_fields").toString());
        assertEquals("National University", edus.get(1).get("ed_i"));
        assertEquals("2", edus.get(1).get("ed_d"));
        assertEquals("[]", edus.get(1).get("extra_fields").toString());
        Map<String, Object> job = ((List<Map<String, Object>>) saved.get("workexperince")).get(0);
        assertEquals("Engineer", job.get("ex_t"));
        assertEquals("1", job.get("ex_industry"));
        assertEquals("2", job.get("ex_l"));
        assertEquals(true, job.get("stillwork"));
        assertEquals("Open Academy", ((List<Map<String, Object>>) saved.get("othereducation")).get(0).get("other_institution"));
    }

    @Test
    public void aMemberOfAUniversityWithAWebStep3GoesOnToItsPage() throws Exception {
        String email = "step2-web@example.com";
        Step2RegistrationActivity a = open(email);
        // The university id is changed after the screen opened but before saving, and that is
        // enough to send the member to the web step 3.
        backend.userByEmail(email).put("university_id", "2");
        fillRequired(a);
        a.findViewById(R.id.saveButton).performClick();
        waitFor(() -> a.isFinishing());

        Intent step3 = shadowOf(a).getNextStartedActivity();
        assertEquals(Step3KsuRegistrationActivity.class.getName(), step3.getComponent().getClassName());
        String token = new SessionManager(a).getUserToken();
        // The expected URL is BASE_URL without "api/", followed by the university's
        // continue-registration path with id 2 and the session token as mobile_token.
        assertEquals(NetworkController.BASE_URL.replace("api/", "") + "university/continue-registration/2?mobile_token=" + token, step3.getStringExtra("url"));
    }

    @Test
    public void emptyRequiredFieldsAreRefused() {
        String email = "step2-empty@example.com";
        Step2RegistrationActivity a = open(email);
        AddEducationView edu = (AddEducationView) a.educationViews.getChildAt(0);
        // Only the degree and the job title are filled, so those two fields must show no error
        // while their neighbours in the same blocks must.
        pick(edu.txtDegreeLevel, 0);
        AddWorksView work = (AddWorksView) a.worksViews.getChildAt(0);
        work.txtJobTitle.setText("Engineer");

        a.findViewById(R.id.saveButton).performClick();
        // Idling lets any posted validation work run before the errors are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(a.inputLayoutPhone.getError());
        assertNotNull(a.inputLayoutCountry.getError());
        assertNotNull(((ExtraFieldsLayout) a.extraFieldsViews.getChildAt(0)).inputLayoutLbValue.getError());
        assertNull(edu.inputLayoutDegreeLevel.getError());
        assertNotNull(edu.inputLayoutFaculty.getError());
        assertNull(work.inputLayoutJobTitle.getError());
        assertNotNull(work.inputLayoutCompanyName.getError());
        // An empty step2 map shows that nothing was sent to the backend.
        assertTrue(((Map<?, ?>) backend.userByEmail(email).get("step2")).isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aPickedImageWithNoFilePathAsksForAnother() {
        Step2RegistrationActivity a = open("step2-nopath@example.com");
        // Granting storage permission up front lets the pick go straight to the picker intent.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Index 1 of the profile-image choices opens the gallery; index 0, used below, opens the
        // camera.
        pick(a.btnProfileImage, 1);
        Uri photo = Uri.parse("content://photos.example/image/1");
        // A cursor whose DATA column is null stands for a content URI that has no file path behind
        // it.
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        noPath.setResults(new Object[][]{{null}});
        shadowOf(a.getContentResolver()).setCursor(photo, noPath);
        // The gallery's answer is fed back as the result of the intent the pick started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(a.getString(R.string.error_please_try_another_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsUploaded() {
        String email = "step2-camera@example.com";
        ActivityController<Step2RegistrationActivity> screen = openScreen(email);
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public folders are inside the external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        pick(screen.get().btnProfileImage, 0);
        Intent capture = shadowOf(screen.get()).getNextStartedActivity();
        // The activity is recreated between starting the capture and receiving its result, as a
        // rotation would do.
        Step2RegistrationActivity a = screen.recreate().get();
        // The camera result carries no data intent, so the upload rests on what the recreated
        // activity kept about the pending photo.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> backend.userByEmail(email).get("photo") != null);
    }

    @Test
    public void aValueWithoutTypeIsSkippedAndTheNextOnesAreStillShown() {
        // This value has neither a name nor a type, and it comes before the title in the list.
        Step2Model untyped = new Step2Model();
        Step2Model title = new Step2Model();
        title.setName("ex_t");
        title.setType("text");
        title.setDefault_value("Engineer");
        WorkExpModel model = new WorkExpModel();
        model.setValues(Arrays.asList(untyped, title));
        AddWorksView work = new AddWorksView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        work.setData(true, model);
        // The job title is still filled from the second value even though the first one was
        // skipped.
        assertEquals("Engineer", work.txtJobTitle.getText().toString());
    }
}
