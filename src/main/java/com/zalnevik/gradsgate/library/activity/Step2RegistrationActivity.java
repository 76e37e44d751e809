/*
 * Runs the second registration step: it fetches a form description from the server, shows only the
 * parts that description contains, checks what the user enters and posts it back. onCreate hides
 * every section and requests the step data. On success it stores that data, fills and reveals each
 * field that is present, and adds one entry view each for education, other education and work. The
 * addNew* and removeNew* methods grow or shrink those entry lists, which btnSave later walks to
 * check and build the request. Option dialogs, the date picker and the place search result write
 * the selected* fields that btnSave sends along with the text boxes. A separate photo path
 * captures or picks an image, keeps its path across activity recreation and uploads it at once.
 */
package com.zalnevik.gradsgate.library.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.libs.AddEducationView;
import com.zalnevik.gradsgate.library.libs.AddOtherEducationView;
import com.zalnevik.gradsgate.library.libs.AddWorksView;
import com.zalnevik.gradsgate.library.libs.ExtraFieldsLayout;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Step2Models.EducationObj2ToJson;
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraField;
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraObj2ToJson;
import com.zalnevik.gradsgate.library.model.Step2Models.ObjectModel;
import com.zalnevik.gradsgate.library.model.Step2Models.OtherEducationObj2ToJson;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model_Base;
import com.zalnevik.gradsgate.library.model.Step2Models.StepObj2ToJson;
import com.zalnevik.gradsgate.library.model.Step2Models.WorkObj2ToJson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;

public class Step2RegistrationActivity extends AppCompatActivity {

    /**
     * Anchor view for every Snackbar shown by this activity.
     */
    View mainView;
    /**
     * Wrapper rows for the optional personal fields. btnSave checks a field only while its row is
     * VISIBLE, so a row the server description left out is never validated.
     */
    LinearLayout phoneView, countryView, birthDayView, genderView, memberTypeView, unNumView;
    LinearLayout extraFieldsViews, educationViews,otherEducationViews, worksViews;
    TextInputEditText txtPhone, txtCountry, txtGender, txtMemberType, txtBirthDay, txtUniversityNumber;
    /**
     * Each layout shows the error mark for its text box; btnSave clears these before every check.
     */
    TextInputLayout inputLayoutPhone, inputLayoutCountry, inputLayoutGender,
            inputLayoutMemberType, inputLayoutBirthDay, inputLayoutUniversityNumber;

    /**
     * Request code for the place search screen, matched in onActivityResult next to the two photo
     * request codes from Const.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 22222;
    private static final String TAG = "Step2Registration";

    /**
     * addEdu is kept as a field because openOptionMemberTypeDialog shows and hides it together
     * with the education container.
     */
    Button addEdu,btnProfileImage;
    /**
     * Absolute path of the photo being shown or uploaded. setUpPhotoFile sets it before the camera
     * opens and a gallery pick sets it too. onSaveInstanceState saves it so the camera result can
     * still find its file after the activity is recreated.
     */
    private String mCurrentPhotoPath;

    /**
     * One list per repeatable section, kept in the same order as the child views of the matching
     * container. btnSave walks these lists, not the containers, so each entry view must be added
     * and removed through addNew* and removeNew* to keep both in step.
     */
    private List<AddEducationView> addEducationViewList = new ArrayList<>();
    private List<AddOtherEducationView> addOtherEducationViewList = new ArrayList<>();
    private List<AddWorksView> addWorksViewList = new ArrayList<>();
    /**
     * Personal extra field layouts built from the step data; btnSave checks them and sends their
     * values.
     */
    private List<ExtraFieldsLayout> addExtraFieldViews = new ArrayList<>();

    /**
     * Form description from getStep2Data; it stays null until that call succeeds. addNew* and
     * btnSave read it, so they need that call to have succeeded first.
     */
    private Step2Model_Base data;
    /**
     * Holds the id chosen in the gender dialog, which is the value sent, not the name shown in the
     * box.
     */
    private String selectedGender = "";
    /**
     * Id from the member type dialog. Besides being sent, it decides whether the education section
     * is shown and whether btnSave checks and sends education entries.
     */
    private String selectedMemberType = "";
    private String selectedCountry = "";
    /**
     * Set from the place search result as "latitude,longitude"; a latitude of 24.7 and a longitude
     * of 46.6 give "24.7,46.6". btnSave sends this text as the country value.
     */
    private String selectedLatLng = "";

    /**
     * Full-screen cover shown during network calls by showLoading.
     */
    private View loadingView;
    ImageView profileImageView;
    private ProgressBar photoLoadingView;

    /**
     * Builds the form in two phases. First it binds the views and hides every optional part. Then,
     * in the getStep2Data callback, it reveals only the parts whose model is non-null and attaches
     * their pickers. The add and save listeners are registered right after the request starts, so
     * they are in place before the callback runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path so a camera result that arrives after recreation can
        // still load and upload the file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }
        setContentView(R.layout.activity_step2_registration);
        setTitle(getString(R.string.register) + " - " + getString(R.string.step2));

        profileImageView = findViewById(R.id.profileImageView);
        btnProfileImage = findViewById(R.id.btnProfileImage);
        loadingView = findViewById(R.id.loadingView);
        mainView = findViewById(R.id.mainView);
        photoLoadingView = findViewById(R.id.photoLoadingView);



        final CardView view = findViewById(R.id.viewPhoto);
        phoneView = findViewById(R.id.viewPhone);
        countryView = findViewById(R.id.viewCountry);
        birthDayView = findViewById(R.id.viewBirthDay);
        genderView = findViewById(R.id.viewGender);
        memberTypeView = findViewById(R.id.viewMemberType);
        unNumView = findViewById(R.id.viewUniversityNumber);

        addEdu = findViewById(R.id.addEdu);
        Button addOtherEdu = findViewById(R.id.addOtherEdu);
        Button addWork = findViewById(R.id.addWork);

        // The info button only shows the phone number policy text; it changes no state.
        ImageButton btnShowPhoneInfo = (ImageButton) findViewById(R.id.btnShowPhoneInfo);
        btnShowPhoneInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(mainView, getString(R.string.mobile_number_policy), Snackbar.LENGTH_LONG).show();
            }
        });

        txtPhone = findViewById(R.id.txtPhone);
        txtCountry = findViewById(R.id.txtCountry);
        txtGender = findViewById(R.id.txtGender);
        txtMemberType = findViewById(R.id.txtMemberType);
        txtBirthDay = findViewById(R.id.txtBirthDay);
        txtUniversityNumber = findViewById(R.id.txtUnversityNumber);

        inputLayoutPhone = findViewById(R.id.inputLayoutPhone);
        inputLayoutCountry = findViewById(R.id.inputLayoutCountry);
        inputLayoutBirthDay = findViewById(R.id.inputLayoutBirthDay);
        inputLayoutGender = findViewById(R.id.inputLayoutGender);
        inputLayoutMemberType = findViewById(R.id.inputLayoutMemberType);
        inputLayoutUniversityNumber = findViewById(R.id.inputLayoutUniversityNumber);

        extraFieldsViews = findViewById(R.id.viewExtraFields);
        educationViews = findViewById(R.id.viewEducations);
        otherEducationViews = findViewById(R.id.viewOtherEducations);
        worksViews = findViewById(R.id.viewWorks);



        // Everything starts hidden, and only parts with a model are shown once the data arrives.
        // btnSave's visibility checks depend on this starting state.
        view.setVisibility(View.GONE);
        phoneView.setVisibility(View.GONE);
        countryView.setVisibility(View.GONE);
        birthDayView.setVisibility(View.GONE);
        genderView.setVisibility(View.GONE);
        memberTypeView.setVisibility(View.GONE);
        unNumView.setVisibility(View.GONE);

        addEdu.setVisibility(View.GONE);
        addOtherEdu.setVisibility(View.GONE);
        addWork.setVisibility(View.GONE);

        // The cover stays up until the callback below runs, which hides it on success and on error
        // alike.
        showLoading(true);
        NewNetworkController.Companion.getInstance().getStep2Data((data, error) -> {

            showLoading(false);
            if (error == null) {

                // Stored before any button can need it. addNew* and btnSave read this field, while
                // the dialog listeners below read the lambda's own data parameter.
                this.data = data;

                // The photo card is shown only when the description includes a photo field; its
                // content is handled by the photo methods further down.
                if(data.getPhoto() != null){
                    view.setVisibility(View.VISIBLE);
                }

                if(data.getPhone() != null){
                    // A missing label leaves no hint; a missing default value reads as "".
                    txtPhone.setHint(Objects.toString(data.getPhone().getLabel(), ""));
                    txtPhone.setText(""+data.getPhone().getDefault_value());
                    phoneView.setVisibility(View.VISIBLE);
                }
                if(data.getCountry() != null){
                    txtCountry.setHint(Objects.toString(data.getCountry().getLabel(), ""));
                    txtCountry.setText(""+data.getCountry().getDefault_value());
                    countryView.setVisibility(View.VISIBLE);

                    // Tapping the country box opens the full-screen place search, limited to
                    // cities and asking only for coordinates and address parts. The result comes
                    // back in onActivityResult under AUTOCOMPLETE_REQUEST_CODE.
                    txtCountry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Set the fields to specify which types of place data to
                            // return after the user has made a selection.
                            List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS);

                            // Start the autocomplete intent.
                            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                                    .setTypeFilter(TypeFilter.CITIES)
                                    .build(Step2RegistrationActivity.this);
                            startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                        }
                    });

                }
                if(data.getGender() != null){
                    txtGender.setHint(Objects.toString(data.getGender().getLabel(), ""));
                    txtGender.setText(""+data.getGender().getDefault_value());
                    genderView.setVisibility(View.VISIBLE);
                    // The dialog puts the chosen option's name in the box and its id in
                    // selectedGender. btnSave sends the id and only tests the box text for
                    // emptiness.
                    txtGender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOptionGenderDialog(txtGender, data.getGender().getOptions());
                        }
                    });
                }
                if(data.getMemberType() != null){
                    txtMemberType.setHint(Objects.toString(data.getMemberType().getLabel(), ""));
                    txtMemberType.setText(""+data.getMemberType().getDefault_value());
                    memberTypeView.setVisibility(View.VISIBLE);
                    txtMemberType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOptionMemberTypeDialog(txtMemberType, data.getMemberType().getOptions());
                        }
                    });
                }
                if(data.getDate_of_birth() != null){
                    txtBirthDay.setHint(Objects.toString(data.getDate_of_birth().getLabel(), ""));
                    // "mm-dd-yyyy" is a placeholder default, so it is shown as empty. Any other
                    // default is shown as is; a missing one reads as "" from Step2Model.
                    txtBirthDay.setText((""+data.getDate_of_birth().getDefault_value()).equals("mm-dd-yyyy") ? "" : ""+data.getDate_of_birth().getDefault_value());
                    birthDayView.setVisibility(View.VISIBLE);
                    // The date picker writes its result straight into the birth date box, and
                    // btnSave sends that text.
                    txtBirthDay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDatePicker(txtBirthDay);
                        }
                    });
                }
                if(data.getUniversity_number() != null){
                    txtUniversityNumber.setHint(Objects.toString(data.getUniversity_number().getLabel(), ""));
                    txtUniversityNumber.setText(""+data.getUniversity_number().getDefault_value());
                    unNumView.setVisibility(View.VISIBLE);
                }

                // Each server-defined extra field gets its own layout. It goes both into the
                // container, so it shows, and into addExtraFieldViews, so btnSave can check and
                // collect it.
                if(data.getExtra_fields_personal() != null){
                    for (ExtraField field : data.getExtra_fields_personal()){
                        ExtraFieldsLayout extraFieldsLayout = new ExtraFieldsLayout(Step2RegistrationActivity.this);
                        extraFieldsLayout.setData(field.getFieldType(), field.getId(), field.getFieldOptions());
                        extraFieldsViews.addView(extraFieldsLayout);
                        addExtraFieldViews.add(extraFieldsLayout);
                    }
                }

                // The first education entry is created here with setData(true, ...), while
                // addNewEdu passes false. The add button is shown only when the section exists,
                // because addNewEdu reads data.getEducation().
                if(data.getEducation() != null){
                    AddEducationView addEducationView = new AddEducationView(Step2RegistrationActivity.this);
                    addEducationView.setData(true, data.getEducation());
                    educationViews.addView(addEducationView);
                    addEducationViewList.add(addEducationView);
                    addEdu.setVisibility(View.VISIBLE);
                }

                // Same pattern as education: one starting entry, and the add button appears only
                // when the section model exists.
                if(data.getOtherEducation() != null){
                    AddOtherEducationView addOtherEducationView = new AddOtherEducationView(Step2RegistrationActivity.this);
                    addOtherEducationView.setData(true, data.getOtherEducation());
                    otherEducationViews.addView(addOtherEducationView);
                    addOtherEducationViewList.add(addOtherEducationView);
                    addOtherEdu.setVisibility(View.VISIBLE);
                }

                // Same pattern for work experience, using the model from getWorkexperince.
                if(data.getWorkexperince() != null){
                    AddWorksView addWorksView = new AddWorksView(Step2RegistrationActivity.this);
                    addWorksView.setData(true, data.getWorkexperince());
                    worksViews.addView(addWorksView);
                    addWorksViewList.add(addWorksView);
                    addWork.setVisibility(View.VISIBLE);
                }

            } else {
                // On failure the cover is already down and the optional sections stay hidden, so
                // only the snackbar text tells the user what happened.
                Snackbar.make(mainView, error.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
            }

            // The callback type needs a return value; null is returned because nothing is
            // produced.
            return null;
        });

        // These listeners can only fire once their buttons are visible. Each button becomes
        // visible only when its section model exists, so addNew* always has data to work from.
        addEdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewEdu();
            }
        });

        addOtherEdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewOtherEdu();
            }
        });

        addWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewWork();
            }
        });

        Button btnSave = (Button) findViewById(R.id.saveButton);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSave();
            }
        });

        // Opens the camera-or-gallery chooser; the picked photo is uploaded on its own, apart from
        // btnSave.
        btnProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePhoto();
            }
        });

    }

    /**
     * Checks every visible part and builds the request, posting it only when all four failure
     * flags are false. An empty field fails only if the server marked it required, and a failing
     * layout gets a one-space error, which marks it without any text. The education,
     * other-education and work loops each stop at their first failing entry, so later entries in
     * that section are neither marked nor built. Nothing is sent in that case.
     */
    void btnSave() {
        boolean error = false;

        List<ExtraObj2ToJson> extraFields = new ArrayList<>();
        List<ExtraObj2ToJson> educationExtraFields = new ArrayList<>();
        List<ExtraObj2ToJson> workExtraFields = new ArrayList<>();

        // Clearing first lets a field that was fixed since the last tap lose its mark, even when
        // its row is now hidden.
        inputLayoutPhone.setError(null);
        if (phoneView.getVisibility() == View.VISIBLE) {
            try {
                // If reading the required flag throws, the exception is printed and the field
                // counts as passing, so one bad model does not block the save.
                if (TextUtils.isEmpty(""+txtPhone.getText().toString()) && data.getPhone().getRequired()) {
                    inputLayoutPhone.setError(" ");
                    error = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        inputLayoutCountry.setError(null);
        if (countryView.getVisibility() == View.VISIBLE) {
            try {
                if (TextUtils.isEmpty(""+txtCountry.getText().toString()) && data.getCountry().getRequired()) {
                    inputLayoutCountry.setError(" ");
                    error = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        inputLayoutBirthDay.setError(null);
        if (birthDayView.getVisibility() == View.VISIBLE) {
            try {
                if (TextUtils.isEmpty(""+txtBirthDay.getText().toString()) && data.getDate_of_birth().getRequired()) {
                    inputLayoutBirthDay.setError(" ");
                    error = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        inputLayoutGender.setError(null);
        if (genderView.getVisibility() == View.VISIBLE) {
            try {
                if (TextUtils.isEmpty(""+txtGender.getText().toString()) && data.getGender().getRequired()) {
                    inputLayoutGender.setError(" ");
                    error = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        inputLayoutUniversityNumber.setError(null);
        if (unNumView.getVisibility() == View.VISIBLE) {
            try {
                if (TextUtils.isEmpty(""+txtUniversityNumber.getText().toString()) && data.getUniversity_number().getRequired()) {
                    inputLayoutUniversityNumber.setError(" ");
                    error = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // An extra field fails when it is required and getValue gives null. The same null test
        // later decides whether its value is sent.
        for (ExtraFieldsLayout extraField : addExtraFieldViews ){
            if(extraField.isRequired && extraField.getValue() == null){
                extraField.setError(true);
                error = true;
            } else {
                extraField.setError(false);
            }
        }

        List<EducationObj2ToJson> educations = new ArrayList<>();
        List<OtherEducationObj2ToJson> otherEducations = new ArrayList<>();
        List<WorkObj2ToJson> works = new ArrayList<>();

        // flag is not reset between entries. Once one education entry fails, it stays true, the
        // break below ends the loop and the final check blocks sending.
        boolean flag = false;
        // For member type id "11" openOptionMemberTypeDialog hides the education section. Here its
        // entries are then neither checked nor sent, so educations stays empty.
        if (!selectedMemberType.equals("11")) {
            for (AddEducationView view : addEducationViewList) {
                // Any single empty required field fails the entry; the || stops at the first
                // failure, so only that field is marked.
                if ((isNotFilled(view.inputLayoutUniversityName, view.txtUniversityName.getText(),"ed_i",view.data.getValues())
                        || isNotFilled(view.inputLayoutDegreeLevel, view.txtDegreeLevel.getText(),"ed_d",view.data.getValues())
                        || isNotFilled(view.inputLayoutFaculty, view.txtFaculty.getText(),"ed_c",view.data.getValues())
                        || isNotFilled(view.inputLayoutMajor, view.txtMajor.getText(),"ed_m",view.data.getValues())
                        || isNotFilled(view.inputLayoutCountry, view.txtCountry.getText(),"ed_l",view.data.getValues())
                        || isNotFilled(view.inputLayoutStartDate, view.txtStartDate.getText(),"edu_start_date",view.data.getValues())))
                    flag = true;

                // An entry's extra fields are checked even when a main field already failed, so
                // their marks are refreshed on every tap.
                for (ExtraFieldsLayout extraField : view.addExtraFieldViews){
                    if(extraField.isRequired && extraField.getValue() == null){
                        extraField.setError(true);
                        flag = true;
                    } else {
                        extraField.setError(false);
                    }
                }

                // Breaking here means no object is built for the failing entry or any entry after
                // it.
                if (flag) {
                    break;
                }

                // Faculty, degree, major and country come from the ids the entry view stored when
                // the user picked them. Only the university name is taken as typed text.
                EducationObj2ToJson educationObj = new EducationObj2ToJson();
                educationObj.setEd_c(view.selected_faculty);
                educationObj.setEd_d(view.selected_degree);
                educationObj.setEd_m(view.selected_major);
                educationObj.setEd_l(view.selected_country);
                educationObj.setEd_i(Objects.toString(view.txtUniversityName.getText(), ""));
                // The switch being on means the studies are ongoing: is_graduated becomes false
                // and the end date is sent empty. With the switch off, is_graduated is true and
                // the end date box text is sent.
                educationObj.setIs_graduated(!view.aSwitch.isChecked());
                educationObj.setEdu_start_date(Objects.toString(view.txtStartDate.getText(), ""));
                educationObj.setEdu_end_date(view.aSwitch.isChecked() ? "" : Objects.toString(view.txtEndDate.getText(), ""));

                // Each entry carries only its own extra fields; educationExtraFields collects them
                // all for the extra_fields_edu flag.
                List<ExtraObj2ToJson> entryExtras = new ArrayList<>();
                for (ExtraFieldsLayout extraField : view.addExtraFieldViews){
                    if(extraField.getValue() != null) {
                        entryExtras.add(extraField.getValue());
                    }
                }
                educationExtraFields.addAll(entryExtras);
                educationObj.setExtra_fields(entryExtras);

                educations.add(educationObj);
            }
        }
        // Failure flag for the other-education loop; it works like flag above, including the break
        // on the first failing entry.
        boolean otherEduFlag = false;

        // Other education checks six fields, including the end date. It sends every value as typed
        // text rather than as stored ids, and the location goes into other_location.
        for (AddOtherEducationView view : addOtherEducationViewList) {
            if ((isNotFilled(view.inputLayoutInstitutionLevel, view.txtInstitutionLevel.getText(),"other_institution",view.data.getValues())
                    || isNotFilled(view.inputLayoutDegreeLevel, view.txtDegreeLevel.getText(),"other_degree",view.data.getValues())
                    || isNotFilled(view.inputLayoutMajor, view.txtMajor.getText(),"other_major",view.data.getValues())
                    || isNotFilled(view.inputLayoutCountry, view.txtCountry.getText(),"other_location",view.data.getValues())
                    || isNotFilled(view.inputLayoutStartDate, view.txtStartDate.getText(),"other_start_date",view.data.getValues())
                    || isNotFilled(view.inputLayoutEndDate, view.txtEndDate.getText(),"other_end_date",view.data.getValues())))
                otherEduFlag = true;

            for (ExtraFieldsLayout extraField : view.addExtraFieldViews){
                if(extraField.isRequired && extraField.getValue() == null){
                    extraField.setError(true);
                    otherEduFlag = true;
                } else {
                    extraField.setError(false);
                }
            }

            if (otherEduFlag) {
                break;
            }

            OtherEducationObj2ToJson otherEducationObj = new OtherEducationObj2ToJson();
            otherEducationObj.setOther_institution(Objects.toString(view.txtInstitutionLevel.getText(), ""));
            otherEducationObj.setOther_degree(Objects.toString(view.txtDegreeLevel.getText(), ""));
            otherEducationObj.setOther_major(Objects.toString(view.txtMajor.getText(), ""));
            otherEducationObj.setOther_start_date(Objects.toString(view.txtStartDate.getText(), ""));
            otherEducationObj.setOther_end_date(Objects.toString(view.txtEndDate.getText(), ""));
            otherEducationObj.setOther_location(Objects.toString(view.txtCountry.getText(), ""));

            // Other-education values also go into educationExtraFields, so extra_fields_edu
            // becomes true if either section has a value.
            List<ExtraObj2ToJson> entryExtras = new ArrayList<>();
            for (ExtraFieldsLayout extraField : view.addExtraFieldViews){
                if(extraField.getValue() != null) {
                    entryExtras.add(extraField.getValue());
                }
            }
            educationExtraFields.addAll(entryExtras);
            otherEducationObj.setExtra_fields(entryExtras);

            otherEducations.add(otherEducationObj);
        }
        // Failure flag for the work loop, with the same stop-at-first-failure rule.
        boolean workFlag = false;

        for (AddWorksView view : addWorksViewList) {
            // Work checks use ||, like education: any single empty required field fails the entry.
            if ((isNotFilled(view.inputLayoutJobTitle, view.txtJobTitle.getText(),"ex_t",view.data.getValues())
                    || isNotFilled(view.inputLayoutCompanyName, view.txtCompanyName.getText(),"ex_c",view.data.getValues())
                    || isNotFilled(view.inputLayoutIndustry, view.txtIndustry.getText(),"ex_industry",view.data.getValues())
                    || isNotFilled(view.inputLayoutCountry, view.txtCountry.getText(),"ex_l",view.data.getValues())
                    || isNotFilled(view.inputLayoutStartDate, view.txtStartDate.getText(),"exp_start_date",view.data.getValues())))
                workFlag = true;

            for (ExtraFieldsLayout extraField : view.addExtraFieldViews){
                if(extraField.isRequired && extraField.getValue() == null){
                    extraField.setError(true);
                    workFlag = true;
                } else {
                    extraField.setError(false);
                }
            }

            if (workFlag) {
                break;
            }

            WorkObj2ToJson workObj2Json = new WorkObj2ToJson();
            // Industry and country are sent as the ids the entry view stored. Company and job
            // title are sent as typed text.
            workObj2Json.setEx_industry(view.selected_industry);
            workObj2Json.setEx_l(view.selected_country);
            workObj2Json.setEx_c(Objects.toString(view.txtCompanyName.getText(), ""));
            workObj2Json.setEx_t(Objects.toString(view.txtJobTitle.getText(), ""));
            workObj2Json.setExp_start_date(Objects.toString(view.txtStartDate.getText(), ""));
            // stillwork mirrors the switch, and when it is on the end date is sent empty whatever
            // the box holds.
            workObj2Json.setStillwork(view.aSwitch.isChecked());
            workObj2Json.setExp_end_date(view.aSwitch.isChecked() ? "" : Objects.toString(view.txtEndDate.getText(), ""));

            List<ExtraObj2ToJson> entryExtras = new ArrayList<>();
            for (ExtraFieldsLayout extraField : view.addExtraFieldViews){
                if(extraField.getValue() != null) {
                    entryExtras.add(extraField.getValue());
                }
            }
            // workExtraFields collects values across every work entry only to set extra_fields_exp
            // below.
            workExtraFields.addAll(entryExtras);
            workObj2Json.setExtra_fields(entryExtras);

            works.add(workObj2Json);
        }



        // Any failure in any section blocks the whole save, and the error marks set above are then
        // the only feedback.
        if (!error && !flag && !workFlag && !otherEduFlag) {
            StepObj2ToJson postObject = new StepObj2ToJson();
            postObject.setGender(selectedGender);
            postObject.setMemberType(selectedMemberType);
            postObject.setDate_of_birth(Objects.toString(txtBirthDay.getText(), ""));
            // The country is sent as the coordinate text from the place search, or as empty when
            // no place was picked, whatever the country box shows.
            postObject.setCountry(Objects.toString(selectedLatLng, ""));
            postObject.setPhone(Objects.toString(txtPhone.getText(), ""));
            postObject.setUniversity_number(String.valueOf(txtUniversityNumber.getText()));
            postObject.setEducation(educations);
            postObject.setOthereducation(otherEducations);
            postObject.setWorkexperince(works);

            // Personal extra values are collected only now, after every check has passed; fields
            // with no value are left out.
            for (ExtraFieldsLayout extraField : addExtraFieldViews){
                if(extraField.getValue() != null) {
                    extraFields.add(extraField.getValue());
                }
            }
            postObject.setExtra_fields(extraFields);
            // These flags tell whether any extra field value exists in each group, from the lists
            // that collect the values of every entry.
            postObject.setExtra_fields_personal(extraFields.size() > 0);
            postObject.setExtra_fields_edu(educationExtraFields.size() > 0);
            postObject.setExtra_fields_exp(workExtraFields.size() > 0);

            Log.println(Log.ERROR, "StepObj2ToJson", new Gson().toJson(postObject));

            showLoading(true);
            SessionManager mSessionManager = new SessionManager(this);

            // The session token authorizes the save. The cover comes down before the result is
            // handled, whatever the outcome.
            NewNetworkController.Companion.getInstance().saveStep2Data(mSessionManager.getUserToken(), postObject, (o, saveError) -> {
                showLoading(false);

                if (saveError == null) {
                    // The verified flag is stored before navigating, so it is set even if the
                    // step-three fetch that follows fails.
                    mSessionManager.setIsVerified(true);

                    // The step-two description's is_step3 flag decides whether a third step
                    // follows. The cover is already down while getStep3Data runs.
                    if (this.data.is_step3()) {
                        getStep3Data();
                    } else {
                        // Finishing removes this screen from the back stack once step two is
                        // saved.
                        startActivity(new Intent(this, DispatchActivity.class));
                        finish();
                    }

                } else {
                    Snackbar.make(mainView, saveError.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                }

                return null;
            });

        }

    }

    /**
     * Fetches step-three data with the session token and opens one of two screens. A non-empty url
     * opens Step3KsuRegistrationActivity with that url. Otherwise Step3RegistrationActivity gets
     * the whole data object as the "data" extra, which needs that type to be Serializable or
     * Parcelable. On success this activity finishes; on error it stays and shows a snackbar.
     */
    private void getStep3Data() {
        SessionManager mSessionManager = new SessionManager(Step2RegistrationActivity.this);
        NewNetworkController.Companion.getInstance().getStep3Data(mSessionManager.getUserToken(),  (data, e) -> {

            showLoading(false);
            if (e == null) {
                if(data.getUrl() != null &&  !data.getUrl().isEmpty()){
                    Intent intentStep3 = new Intent(Step2RegistrationActivity.this, Step3KsuRegistrationActivity.class);
                    intentStep3.putExtra("url", data.getUrl());
                    startActivity(intentStep3);
                } else {
                    Intent intentStep3 = new Intent(Step2RegistrationActivity.this, Step3RegistrationActivity.class);
                    intentStep3.putExtra("data", data);
                    startActivity(intentStep3);
                }

                finish();
            } else {
                // Appending "" turns a null message into the text "null" rather than passing null
                // to the Snackbar.
                Snackbar.make(mainView,  e.getLocalizedMessage() + "",  Snackbar.LENGTH_LONG).show();
            }
            return  null;
        });
    }

    /**
     * Returns true only when the layout is visible, the text is empty and some entry in Values has
     * this name with required true. It also sets or clears the layout's error mark. Example: name
     * "ed_m", a Values entry named "ed_m" with required true, and empty text gives a one-space
     * error and true. A hidden layout, a name not in Values, or a thrown exception gives false.
     * Callers chain it with ||, so only the first failing field of an entry is checked and marked.
     */
    boolean isNotFilled(TextInputLayout inputLayout, Editable text, String name, List<Step2Model> Values) {
        boolean flag = false;
        if (inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setError(null);
            try {
                boolean required = false;
                for (Step2Model model : Values) {
                    // Prefixing "" makes a null model name compare as "null", so it never matches
                    // a real field name instead of throwing.
                    if (("" + model.getName()).equals(name)) {
                        if (model.getRequired()) {
                            required = true;
                        }
                    }
                }
                if (TextUtils.isEmpty("" + text.toString()) && required) {
                    inputLayout.setError(" ");
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Lists the options with ArrayAdapter, whose rows show each ObjectModel's toString. A pick
     * stores the option's id in selectedGender and writes its name into v, which must be a
     * TextInputEditText or the cast throws.
     */
    void openOptionGenderDialog(View v, List<ObjectModel> options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final ArrayAdapter<ObjectModel> arrayAdapter = new ArrayAdapter<ObjectModel>(this, android.R.layout.simple_list_item_1, options);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = options.get(which).getId();
                String name = options.get(which).getName();
                selectedGender = value;
                ((TextInputEditText) v).setText(name);
            }
        });
        builder.show();
    }
    /**
     * Same as the gender dialog, but the pick also shows or hides the education container and its
     * add button. Id "11" hides them and any other id shows them, which matches the check btnSave
     * makes before walking education entries.
     */
    void openOptionMemberTypeDialog(View v, List<ObjectModel> options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final ArrayAdapter<ObjectModel> arrayAdapter = new ArrayAdapter<ObjectModel>(this, android.R.layout.simple_list_item_1, options);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = options.get(which).getId();
                String name = options.get(which).getName();
                selectedMemberType = value;
                if (("" + selectedMemberType).equals("11")) {
                    educationViews.setVisibility(View.GONE);
                    addEdu.setVisibility(View.GONE);
                }else{
                    educationViews.setVisibility(View.VISIBLE);
                    addEdu.setVisibility(View.VISIBLE);
                }
                ((TextInputEditText) v).setText(name);
            }
        });
        builder.show();
    }

    /**
     * Opens on today's date and writes the pick as yyyy-MM-dd in the US locale, so the digits stay
     * ASCII. DatePicker gives a 0-based month, which Calendar.set also expects: picking the 5th of
     * March in 2001 gives month 2 and the text 2001-03-05.
     */
    void openDatePicker(View v) {
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // A fresh Calendar keeps the current time of day, but only the date part is
                // formatted, so the time has no effect.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, month, day);
                ((TextInputEditText) v).setText(dateFormat.format(selectedDate.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Appends a new entry view to the container and to the list together, keeping the two in the
     * same order for btnSave. It reads data.getEducation(), so it needs the step data to have
     * loaded.
     */
    public void addNewEdu() {
        AddEducationView addEducationViews = new AddEducationView(Step2RegistrationActivity.this);
        addEducationViews.setData(false, data.getEducation());
        educationViews.addView(addEducationViews);
        addEducationViewList.add(addEducationViews);
    }

    /**
     * Same as addNewEdu for other education, using data.getOtherEducation().
     */
    public void addNewOtherEdu() {
        AddOtherEducationView addOtherEducationViews = new AddOtherEducationView(Step2RegistrationActivity.this);
        addOtherEducationViews.setData(false, data.getOtherEducation());
        otherEducationViews.addView(addOtherEducationViews);
        addOtherEducationViewList.add(addOtherEducationViews);
    }

    /**
     * Same as addNewEdu for work experience, using data.getWorkexperince().
     */
    public void addNewWork() {
        AddWorksView addWorksViews = new AddWorksView(Step2RegistrationActivity.this);
        addWorksViews.setData(false, data.getWorkexperince());
        worksViews.addView(addWorksViews);
        addWorksViewList.add(addWorksViews);
    }

    /**
     * Removes the view from the container and, by identity, from the list. The iterator's own
     * remove is used so the list can change while it is being walked. A view that is not in the
     * list leaves the list unchanged.
     */
    public void removeNewEdu(LinearLayout add) {
        educationViews.removeView(add);
        ListIterator<AddEducationView> listIterator = addEducationViewList.listIterator();
        while (listIterator.hasNext()) {
            if (listIterator.next() == add) {
                listIterator.remove();
            }
        }
    }

    /**
     * Same identity-based removal for the other-education container and list.
     */
    public void removeNewOtherEdu(LinearLayout add) {
        otherEducationViews.removeView(add);
        ListIterator<AddOtherEducationView> listIterator = addOtherEducationViewList.listIterator();
        while (listIterator.hasNext()) {
            if (listIterator.next() == add) {
                listIterator.remove();
            }
        }
    }

    /**
     * Same identity-based removal for the work container and list.
     */
    public void removeNewWork(LinearLayout add) {
        worksViews.removeView(add);
        ListIterator<AddWorksView> listIterator = addWorksViewList.listIterator();
        while (listIterator.hasNext()) {
            if (listIterator.next() == add) {
                listIterator.remove();
            }
        }
    }

    /**
     * keeps the camera's file path for its result when the activity is recreated meanwhile
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate, or the camera path is lost when the
        // activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * call back from gallery, camera or place autocomplete
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is handled only on RESULT_OK, except that place search also logs its
        // error status. A cancelled pick changes nothing.
        super.onActivityResult(requestCode, resultCode, data);

        // 1009 is the gallery request from changePhotoGallery.
        if (requestCode == Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_GALLERY) {
            //result callback for taking photo from gallery
            if (resultCode == RESULT_OK) {
                // Gallery branch: the picked image's content uri is turned into a file path,
                // because both the preview and the upload work from a File.
                Uri uri = data.getData();
                String myPath = getPath(uri);
                // getPath gives null for a null uri or an image with no data column, and an
                // empty path when the picked image has no file path on disk.
                if (myPath == null || myPath.equals("")) {
                    Toast.makeText(Step2RegistrationActivity.this, getString(R.string.error_please_try_another_image), Toast.LENGTH_LONG).show();
                } else {
                    // The photo is shown at once from the local file while the upload runs. The
                    // small spinner hides when the upload ends, whether or not it failed, because
                    // done does not look at e.
                    mCurrentPhotoPath = myPath;
                    photoLoadingView.setVisibility(View.VISIBLE);
                    Picasso.get().load(new File(mCurrentPhotoPath))
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder).into(profileImageView);
                    SessionManager mSessionManager = new SessionManager(Step2RegistrationActivity.this);
                    NetworkController.getInstance().updateProfilePhoto(new File(mCurrentPhotoPath), mSessionManager.getUserToken(), new SaveObjectListener() {
                        @Override
                        public void done(Exception e) {
                            photoLoadingView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        } else if (requestCode == Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CAMERA) {
            //result callback for taking photo from camera
            if (resultCode == RESULT_OK) {
                // Camera branch: the camera wrote into the file made by setUpPhotoFile, so the
                // image is read from mCurrentPhotoPath rather than from the result intent.
                photoLoadingView.setVisibility(View.VISIBLE);
                Picasso.get().load(new File(mCurrentPhotoPath))
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder).into(profileImageView);
                SessionManager mSessionManager = new SessionManager(Step2RegistrationActivity.this);
                NetworkController.getInstance().updateProfilePhoto(new File(mCurrentPhotoPath), mSessionManager.getUserToken(), new SaveObjectListener() {
                    @Override
                    public void done(Exception e) {
                        photoLoadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }else if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Place search branch: it turns the picked place into the coordinate text that is
                // sent and the city name that is shown.
                Place place = Autocomplete.getPlaceFromIntent(data);
                try {
                    // A place without coordinates makes getLatLng null and the field access
                    // throws. The catch then keeps the previous selectedLatLng.
                    LatLng latLng = place.getLatLng();
                    selectedLatLng =""+ latLng.latitude +"," + latLng.longitude;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only each component's first type is checked. A first type "country" stores its
                // short name in selectedCountry, and a first type "locality" puts its name in the
                // country box. Each try covers a component whose type list is empty.
                for (AddressComponent component: place.getAddressComponents().asList()){
                    try {
                        if((component.getTypes().get(0)).equals("country")){
                            selectedCountry = component.getShortName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if((component.getTypes().get(0)).equals("locality")){
                            txtCountry.setText(component.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The box is empty here only when no locality was found and it held no earlier
                // text. The coordinate text then fills both the box and selectedCountry, so the
                // field is not left blank.
                if(TextUtils.isEmpty(txtCountry.getText())){
                    selectedCountry = selectedLatLng;
                    txtCountry.setText(selectedCountry);
                }
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());

            }
        }
    }

    /**
     * on change photo click
     */
    private void changePhoto() {

        // Row 0 is the camera and row 1 is the gallery, in the order the two items are added; the
        // which test below depends on that order.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1);

        arrayAdapter.add(getString(R.string.camera));
        arrayAdapter.add(getString(R.string.gallery));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.change_picture));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    changePhotoCamera();
                    dialog.dismiss();
                } else if (which == 1) {
                    changePhotoGallery();
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * get image path
     */
    public String getPath(Uri uri) {
        // Resolves a uri to a file path through the MediaStore DATA column. A null uri gives null.
        // Otherwise the first row's value is returned, which may itself be null. If the resolver
        // returns no cursor, the uri's own path is used instead. getColumnIndexOrThrow throws when
        // the column is absent.
        if (uri == null) {
            return null;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath();
    }

    /**
     * open camera
     */
    private void changePhotoCamera() {

        //check WRITE_EXTERNAL_STORAGE and CAMERA permissions
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {

            // With both permissions granted, it reads the FileProvider authority from the manifest
            // meta-data, creates the target file and starts the camera with that file's content
            // uri as EXTRA_OUTPUT.
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String providerPath = ai.metaData.getString("com.zalnevik.gradsgate.FILE_PROVIDER");

                Intent imageTakeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // setUpPhotoFile also records the path in mCurrentPhotoPath, and the camera result
                // needs that path to find the image.
                File f = setUpPhotoFile();

                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths the provider is set up to share.
                Uri photoURI = FileProvider.getUriForFile(this, providerPath, f);

                imageTakeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(imageTakeIntent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CAMERA);
            } catch (PackageManager.NameNotFoundException | IOException e) {
                e.printStackTrace();
                Toast.makeText(Step2RegistrationActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
            }

        } else {
            // Without permission on API 23 and up, a settings prompt appears when the system says
            // a rationale is due for both permissions. Otherwise both permissions are requested
            // directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setMessage(R.string.we_need_this_permission_to_upload_image);
                    alertBuilder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToSettings();
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.cancel, null);
                    alertBuilder.show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            Const.REQUEST_PERMISSIONS_PROFILE_TO_CAMERA);
                }
            }
        }
    }

    /**
     * open gallery
     */
    private void changePhotoGallery() {

        //check WRITE_EXTERNAL_STORAGE permission
        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {

            // The gallery needs only storage permission. When a rationale is due a settings prompt
            // appears; otherwise the permission is requested.
            if (Build.VERSION.SDK_INT >= 23) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setMessage(R.string.we_need_this_permission_to_upload_image);
                    alertBuilder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToSettings();
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.cancel, null);
                    alertBuilder.show();
                } else {
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE);
                }
            }

        } else {
            // With permission granted, it opens the picker over external images, and the result
            // returns under the gallery request code.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_GALLERY);
        }
    }

    /**
     * go to settings to grant permission
     */
    private void goToSettings() {
        // Opens this app's page in system settings, where the user can grant the denied
        // permissions. The flags start it in a new task and keep it out of history and the recents
        // list.
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setData(Uri.parse("package:" + getPackageName()));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(myAppSettings);
    }

    /**
     * setup file to store captured photo
     */
    private File setUpPhotoFile() throws IOException {
        // Creates the file and stores its absolute path, so the camera result in onActivityResult
        // can load and upload it.
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * create image file
     */
    private File createImageFile() throws IOException {
        // createTempFile adds a unique part between the prefix and ".jpg", so two photos taken in
        // the same second still get different names. If getAlbumDir gives null, the file goes to
        // the system temp directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);

        return imageF;
    }

    /**
     * Returns the album folder under the shared Pictures directory and creates it if it is
     * missing. It returns null when external storage is not mounted or the folder cannot be made.
     * mkdirs also returns false when the folder already exists, so exists is checked before
     * reporting failure.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.v(getString(R.string.folder_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * The album folder name comes from the folder_name string resource.
     */
    private String getAlbumName() {
        return getString(R.string.folder_name);
    }

    /**
     * Builds the path only; getAlbumDir does the creating.
     */
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
    }

    /**
     * INVISIBLE keeps the cover's layout space. The empty click listener makes the cover consume
     * taps, so the form underneath cannot be used while it is shown.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

}
