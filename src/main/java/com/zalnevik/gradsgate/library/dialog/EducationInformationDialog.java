/*
 * Shows a form in a dialog fragment for adding or editing one education record. newInstance takes
 * the record to edit, with null meaning add, and the option lists. onActivityCreated binds the
 * views, fills them in edit mode and makes each picker write into a separate working Education
 * object instead of the original. Save checks that every field is filled, builds a JSON payload
 * from the working copy and sends it through NetworkController with the session token; on success
 * it passes the working copy to the added or changed listener and closes. Delete appears only in
 * edit mode, asks for confirmation, sends the record's id and reports the removal to the changed
 * listener.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.CustomDialogAddedListener;
import com.zalnevik.gradsgate.library.listener.CustomDialogChangedListener;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Education;
import com.zalnevik.gradsgate.library.model.option.EducationInformationOptions;
import com.zalnevik.gradsgate.library.model.option.Option;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationInformationDialog extends DialogFragment {

    /**
     * Degree, major, start date, end date, country and grade are filled by pickers when clicked.
     * On save their text is only checked for emptiness. The values sent come from
     * newEducationObject, except the degree level name and the institution, which are read from
     * the text.
     */
    private TextInputEditText degreeLevelTextInputEditText;
    private TextInputEditText majorTextInputEditText;
    /**
     * The only field filled by typing. The watcher set up in onActivityCreated copies every change
     * into the working copy.
     */
    private AppCompatAutoCompleteTextView institutionNameTextInputEditText;
    private TextInputEditText startDateTextInputEditText;
    private TextInputEditText endDateTextInputEditText;
    private Switch currentlySwitch;
    private TextInputEditText countryTextInputEditText;
    private TextInputEditText gradeTextInputEditText;
    private Button saveButton, cancelButton, deleteButton;

    /**
     * Called only after a successful save in add mode. changeListener is called after a successful
     * save in edit mode and after a successful delete. Both are called directly, so the caller
     * sets the one its mode needs before the user can save.
     */
    private CustomDialogAddedListener<Education> addedListener;

    private CustomDialogChangedListener<Education> changeListener;

    private SessionManager sessionManager;

    /**
     * Holds the lists shown by the degree, major, country and grade pickers. getMajor empties and
     * refills the majors list in place, so the major picker offers whatever degree was loaded
     * last. While this is null, those four fields ignore clicks.
     */
    private EducationInformationOptions educationInformationOptions;

    /**
     * The record being edited, or null in add mode. It decides the title, the prefill, where the
     * date pickers open and the id sent on save and delete. This class only reads it and never
     * writes to it.
     */
    private Education education;
    /**
     * Working copy that every picker and watcher writes into. It is what the listeners receive
     * after a successful save, so the original stays untouched if the user cancels or the request
     * fails.
     */
    private Education newEducationObject;

    /**
     * Display format for the date fields, using the device's default locale. For example, 5 March
     * 2020 shows as "Mar 05 2020" under an English locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
    /**
     * Wire format with year and month only, so a picked 5 March 2020 is sent as "2020-03" and the
     * day is dropped. The fixed English locale keeps the output independent of the device locale.
     */
    private DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);

    /**
     * Overlay shown while a save or delete request is running.
     */
    private View loadingView;

    /**
     * The arguments are kept in fields, not in a Bundle, so a fragment that the system re-creates
     * gets null for all of them, listeners included. Such a copy closes itself in
     * onActivityCreated.
     */
    public static EducationInformationDialog newInstance(EducationInformationOptions educationInformationOptions, Education education) {
        EducationInformationDialog educationInformationDialog = new EducationInformationDialog();
        educationInformationDialog.education = education;
        educationInformationDialog.newEducationObject = new Education();
        educationInformationDialog.educationInformationOptions = educationInformationOptions;
        return educationInformationDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is chosen once when the dialog is created: "Add" with no record and "Edit"
        // otherwise. The form itself comes from onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (education == null) {
            dialog.setTitle("Add");
        } else {
            dialog.setTitle("Edit");
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Without this the dialog window would take its default narrow width. Here it spans
            // the screen width and grows only as tall as the form.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Resizes the window when the soft keyboard opens, so fields near the bottom stay
            // reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_education_information, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (newEducationObject == null) {
            dismiss();
            return;
        }
        // Supplies the user token passed with both the save and the delete requests.
        sessionManager = new SessionManager(getActivity());

        // The view lookups rely on the layout from onCreateView, which exists by the time this
        // callback runs.
        currentlySwitch = getView().findViewById(R.id.currentlySwitch);
        degreeLevelTextInputEditText = getView().findViewById(R.id.degreeLevelTextInputEditText);
        majorTextInputEditText = getView().findViewById(R.id.majorTextInputEditText);
        startDateTextInputEditText = getView().findViewById(R.id.startDateTextInputEditText);
        endDateTextInputEditText = getView().findViewById(R.id.endDateTextInputEditText);
        institutionNameTextInputEditText = getView().findViewById(R.id.institutionNameTextInputEditText);
        countryTextInputEditText = getView().findViewById(R.id.countryTextInputEditText);
        gradeTextInputEditText = getView().findViewById(R.id.gradeTextInputEditText);

        deleteButton = getView().findViewById(R.id.deleteButton);
        cancelButton = getView().findViewById(R.id.cancelButton);
        saveButton = getView().findViewById(R.id.saveButton);

        loadingView = getView().findViewById(R.id.loadingView);

        // Keeps stillStudying in the working copy in step with the switch. The save payload reads
        // the switch directly, but the listeners get the object.
        currentlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newEducationObject.setStillStudying(isChecked);
            }
        });

        degreeLevelTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without option lists there is nothing to pick, so the click is ignored.
                if (educationInformationOptions == null)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                ArrayAdapter arrayAdapter = new ArrayAdapter<>(v.getContext(),
                        android.R.layout.simple_list_item_1,
                        educationInformationOptions.getDegrees());

                builder.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Example: on the first pick the working degree id is null, so
                                // equals returns false. Majors are then fetched for the chosen id
                                // and any major is cleared. Picking the same degree again skips
                                // the reset and keeps the major.
                                String degreeId = educationInformationOptions.getDegrees().get(which).getId();
                                // a different degree invalidates the chosen major
                                if (!degreeId.equals(newEducationObject.getDegreeId())) {
                                    getMajor(degreeId);
                                    majorTextInputEditText.setText(null);
                                    newEducationObject.setMajorId(null);
                                    newEducationObject.setMajorName(null);
                                }
                                // The new degree is stored only after the comparison above, which
                                // needs the old id.
                                degreeLevelTextInputEditText.setText(educationInformationOptions.getDegrees().get(which).getName());
                                newEducationObject.setDegreeId(educationInformationOptions.getDegrees().get(which).getId());
                                newEducationObject.setDegreeLevelName(educationInformationOptions.getDegrees().get(which).getName());
                            }
                        });
                builder.show();
            }
        });

        majorTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (educationInformationOptions == null)
                    return;
                // Majors are fetched per degree, so the list means nothing until a degree is set.
                // The user gets a prompt instead.
                if (newEducationObject.getDegreeId() == null) {
                    Toast.makeText(getActivity(), R.string.choose_degree_before, Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                // The adapter wraps the shared majors list, which getMajor empties and refills
                // asynchronously. It can be empty if the fetch for the current degree hasn't
                // returned or has failed.
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(v.getContext(),
                        android.R.layout.simple_list_item_1,
                        educationInformationOptions.getMajors());

                builder.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                majorTextInputEditText.setText(educationInformationOptions.getMajors().get(which).getName());
                                newEducationObject.setMajorId(educationInformationOptions.getMajors().get(which).getId());
                                newEducationObject.setMajorName(educationInformationOptions.getMajors().get(which).getName());
                            }
                        });
                builder.show();
            }
        });

        startDateTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the original record's start date if it has one, otherwise today. A date
                // already picked in this dialog is not used as the starting point.
                Calendar cal = Calendar.getInstance();
                if (education != null) {
                    if (education.getStartDate() != null) {
                        cal.setTime(education.getStartDate());
                    }
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months count from zero, so year 2020, month 2, day 5
                                // becomes 5 March 2020. getInstance leaves the current time of day
                                // in the hour and minute fields.
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, month, dayOfMonth);
                                startDateTextInputEditText.setText(dateFormat.format(cal.getTime()));
                                newEducationObject.setStartDate(cal.getTime());
                            }
                        }, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        endDateTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start-date picker, but for the end date and the endDate field.
                Calendar cal = Calendar.getInstance();
                if (education != null) {
                    if (education.getEndDate() != null) {
                        cal.setTime(education.getEndDate());
                    }
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Same zero-based month handling as the start date. The text and
                                // the working copy are updated together.
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, month, dayOfMonth);
                                endDateTextInputEditText.setText(dateFormat.format(cal.getTime()));
                                newEducationObject.setEndDate(cal.getTime());
                            }
                        }, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        institutionNameTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The one typed value is written to both institute and university name, matching
                // the two payload keys filled from it on save.
                newEducationObject.setInstitute(s.toString());
                newEducationObject.setUniversityName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The country picker stores the chosen option's id and name in the working copy and shows
        // the name.
        countryTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (educationInformationOptions == null)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                ArrayAdapter arrayAdapter = new ArrayAdapter<>(v.getContext(),
                        android.R.layout.simple_list_item_1,
                        educationInformationOptions.getCountries());

                builder.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                countryTextInputEditText.setText(educationInformationOptions.getCountries().get(which).getName());
                                newEducationObject.setCountryId(educationInformationOptions.getCountries().get(which).getId());
                                newEducationObject.setCountryName(educationInformationOptions.getCountries().get(which).getName());
                            }
                        });
                builder.show();
            }
        });

        // The chosen grade option's id goes into gpa and its name into gpaName. Only the name is
        // shown.
        gradeTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (educationInformationOptions == null)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                ArrayAdapter arrayAdapter = new ArrayAdapter<>(v.getContext(),
                        android.R.layout.simple_list_item_1,
                        educationInformationOptions.getGpas());

                builder.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gradeTextInputEditText.setText(educationInformationOptions.getGpas().get(which).getName());
                                newEducationObject.setGpa(educationInformationOptions.getGpas().get(which).getId());
                                newEducationObject.setGpaName(educationInformationOptions.getGpas().get(which).getName());
                            }
                        });
                builder.show();
            }
        });

        // Closes without calling any listener, leaving the working copy unused.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first, so it is already closed when the validation toast or
                // the loading overlay appears.
                hideKeyboard();
                // Fields are checked in order: degree, major, institution, country, grade, start,
                // end. The first empty one stops the save, and every case shows the same message.
                // An end date is required even when the switch is on.
                if (degreeLevelTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                } else if (majorTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                } else if (institutionNameTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                } else if (countryTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                } else if (gradeTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                } else if (startDateTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                } else if (endDateTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                } else {
                    // The payload has the shape {"data":[{...}]} holding one record. The "id" key
                    // is added only in edit mode, so an add request carries no id.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject object = new JSONObject();
                    JSONObject finalObject = new JSONObject();
                    try {
                        if (EducationInformationDialog.this.education != null) {
                            object.put("id", EducationInformationDialog.this.education.getId());
                        }
                        object.put("Degree_id", EducationInformationDialog.this.newEducationObject.getDegreeId());
                        object.put("degree_level_name", EducationInformationDialog.this.degreeLevelTextInputEditText.getText().toString());
                        object.put("Major_id", EducationInformationDialog.this.newEducationObject.getMajorId());
                        object.put("major_name", EducationInformationDialog.this.newEducationObject.getMajorName());
                        object.put("Institute", EducationInformationDialog.this.institutionNameTextInputEditText.getText().toString());
                        object.put("university_name", EducationInformationDialog.this.institutionNameTextInputEditText.getText().toString());
                        object.put("country_id", EducationInformationDialog.this.newEducationObject.getCountryId());
                        object.put("country_name", EducationInformationDialog.this.newEducationObject.getCountryName());
                        object.put("GPA", EducationInformationDialog.this.newEducationObject.getGpa());
                        object.put("gpa_name", EducationInformationDialog.this.newEducationObject.getGpaName());
                        // Both dates go out in the year-month form, e.g. "2020-03", taken from the
                        // working copy, not from the displayed text.
                        object.put("Start_Date", serverDateFormat.format(EducationInformationDialog.this.newEducationObject.getStartDate()));
                        object.put("End_Date", serverDateFormat.format(EducationInformationDialog.this.newEducationObject.getEndDate()));
                        // still_studying is read from the switch itself, not from the working
                        // copy.
                        object.put("still_studying", EducationInformationDialog.this.currentlySwitch.isChecked());

                        jsonArray.put(object);
                        finalObject.put("data", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The overlay stays up until the callback below hides it, whether the request
                    // succeeds or fails.
                    showLoading(true);

                    NetworkController.getInstance().saveEducationObject(false, finalObject, sessionManager.getUserToken(), new SaveObjectListener() {
                        @Override
                        public void done(Exception e) {
                            showLoading(false);
                            if (e == null) {
                                // The mode is decided again by whether education is null. Either
                                // listener receives the working copy, not the original record.
                                if (education == null) {
                                    addedListener.done(newEducationObject);
                                } else {
                                    changeListener.onObjectChanged(newEducationObject);
                                }
                                EducationInformationDialog.this.dismiss();
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        // There is nothing to delete when adding, so the button is removed from the layout.
        if (education == null) {
            deleteButton.setVisibility(View.GONE);
        } else {

            // Loads majors for the stored degree, so the major picker has choices without picking
            // the degree again.
            getMajor(education.getDegreeId());

            // Copies the original into the working copy, so fields the user leaves alone are still
            // sent and returned to the listener.
            newEducationObject.setId(education.getId());
            newEducationObject.setDegreeId(education.getDegreeId());
            newEducationObject.setDegreeLevelName(education.getDegreeLevelName());
            newEducationObject.setMajorId(education.getMajorId());
            newEducationObject.setMajorName(education.getMajorName());
            newEducationObject.setUniversityId(education.getUniversityId());
            newEducationObject.setUniversityName(education.getUniversityName());
            newEducationObject.setCountryId(education.getCountryId());
            newEducationObject.setCountryName(education.getCountryName());
            newEducationObject.setGpa(education.getGpa());
            newEducationObject.setGpaName(education.getGpaName());
            newEducationObject.setStillStudying(education.isStillStudying());

            degreeLevelTextInputEditText.setText(education.getDegreeLevelName());
            majorTextInputEditText.setText(education.getMajorName());
            // setText fires the watcher registered above, which copies the name into the working
            // copy's institute and university name. That is how those values get there in edit
            // mode, so the watcher must be registered before this line.
            institutionNameTextInputEditText.setText(education.getUniversityName());
            countryTextInputEditText.setText(education.getCountryName());
            gradeTextInputEditText.setText(education.getGpaName());
            // A missing date leaves its field empty, which makes save refuse until the user picks
            // one.
            if (education.getStartDate() != null) {
                startDateTextInputEditText.setText(dateFormat.format(education.getStartDate()));
                newEducationObject.setStartDate(education.getStartDate());
            } else
                startDateTextInputEditText.setText("");

            if (education.getEndDate() != null) {
                endDateTextInputEditText.setText(dateFormat.format(education.getEndDate()));
                newEducationObject.setEndDate(education.getEndDate());
            } else
                endDateTextInputEditText.setText("");


            // This fires the switch listener if the state changes, which writes the same value
            // already copied into the working copy.
            currentlySwitch.setChecked(education.isStillStudying());
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only from the positive button. The negative button just closes
                    // the prompt.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getString(R.string.delete));
                    alertDialogBuilder.setMessage(R.string.are_you_sure_you_wont_to_delete);
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject object = new JSONObject();
                            JSONObject finalObject = new JSONObject();
                            try {
                                // The delete payload carries only the original record's id, under
                                // the key "ID", wrapped in the same "data" array shape as save.
                                object.put("ID", EducationInformationDialog.this.education.getId());

                                jsonArray.put(object);
                                finalObject.put("data", jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showLoading(true);

                            // On success the changed listener is told the record is gone and the
                            // dialog closes. Errors are toasted only while the fragment is
                            // attached.
                            NetworkController.getInstance().deleteEducationObject(false, finalObject, sessionManager.getUserToken(), new SaveObjectListener() {
                                @Override
                                public void done(Exception e) {
                                    showLoading(false);
                                    if (e == null) {
                                        changeListener.onObjectRemoved();
                                        EducationInformationDialog.this.dismiss();
                                    } else if (isAdded()) {
                                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    alertDialogBuilder.show();
                }
            });

        }
        // Hides the overlay so the form starts out usable in both modes.
        showLoading(false);
    }

    /**
     * Needed in edit mode: both a successful save and a successful delete report through this
     * listener.
     */
    public void setChangeListener(CustomDialogChangedListener<Education> changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Needed in add mode, where a successful save reports the new record through this listener.
     */
    public void setAddedListener(CustomDialogAddedListener<Education> addedListener) {
        this.addedListener = addedListener;
    }

    /**
     * A null degree id returns at once and leaves the current list. Otherwise the majors list is
     * emptied straight away and refilled only when the fetch succeeds, so after an error it stays
     * empty.
     */
    private void getMajor(String degreeId) {
        if (degreeId == null)
            return;
        educationInformationOptions.getMajors().clear();
        NetworkController.getInstance()
                .getMajorByUniversityOrDegree(null, degreeId, new FindListener<Option>() {
                    @Override
                    public void done(List<Option> objects, Exception e) {
                        if (e == null) {
                            educationInformationOptions.getMajors().addAll(objects);
                        }
                    }
                });
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's place in the layout when hidden.
     */
    private void showLoading(boolean b) {
        if (b) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
        // swallow clicks so the views beneath the overlay stay untouchable
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Uses the view that has focus in the activity window. If nothing has focus, no keyboard is
     * hidden.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
