/*
 * Shows a form in a dialog for adding or editing one work-experience entry, or deleting an
 * existing one, and sends each change to the server through NetworkController with the session's
 * user token. newInstance hands in the option lists and, when editing, the record.
 * onActivityCreated then finds the views, wires the pickers and buttons and, when editing, fills
 * the form and copies ids and dates into newWorkExperience. The industry, location and date
 * pickers write their choices both into the text fields and into newWorkExperience, so saving
 * reads ids and dates from newWorkExperience but reads title and company from the text fields.
 * After a successful call the dialog reports to the added or change listener and dismisses itself;
 * those listeners are called without a null check, so they must be set before save or delete is
 * used.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.CustomDialogAddedListener;
import com.zalnevik.gradsgate.library.listener.CustomDialogChangedListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.WorkExperience;
import com.zalnevik.gradsgate.library.model.option.ExperienceInformationOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkExperienceDialog extends DialogFragment {
    private WorkExperience workExperience;
    private WorkExperience newWorkExperience;
    /**
     * Display format for the two date fields, with the month as a short name in the device's
     * default locale; it is only used for showing dates, and the Date objects themselves are what
     * the save request formats.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
    /**
     * Format of start_date and end_date in the save request: day, month and year as digits joined
     * by hyphens, with the locale fixed to English rather than taken from the device.
     */
    private DateFormat serverDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    private Switch currentlySwitch;
    private TextInputEditText jobTitleTextInputEditText;
    private TextInputEditText companyNameTextInputEditText;
    private TextInputEditText industryTextInputEditText;
    private TextInputEditText locationTextInputEditText;
    private TextInputEditText startDateTextInputEditText;
    private TextInputEditText endDateTextInputEditText;
    private Button deleteButton;
    private Button saveButton;
    private Button cancelButton;
    private View loadingView;
    /**
     * Supplies the industry and country lists for the two pickers; while it is null, tapping those
     * fields does nothing.
     */
    private ExperienceInformationOptions experienceInformationOptions;
    private SessionManager sessionManager;
    private CustomDialogChangedListener<WorkExperience> changeListener;
    private CustomDialogAddedListener<WorkExperience> addedListener;

    /**
     * The record, the options and a blank WorkExperience are stored in plain fields rather than in
     * arguments. newWorkExperience gathers the values picked in this dialog. workExperience stays
     * null when adding and holds the record being edited otherwise. A copy the system re-creates
     * has none of them and closes itself in onActivityCreated.
     */
    public static WorkExperienceDialog newInstance(ExperienceInformationOptions experienceInformationOptions, WorkExperience workExperience) {
        WorkExperienceDialog d = new WorkExperienceDialog();
        d.workExperience = workExperience;
        d.newWorkExperience = new WorkExperience();
        d.experienceInformationOptions = experienceInformationOptions;
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title depends only on whether a record was passed to newInstance: no record means
        // adding.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (workExperience == null) {
            dialog.setTitle("Add");
        } else {
            dialog.setTitle("Edit");
        }
        return dialog;
    }

    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width with content height. SOFT_INPUT_ADJUST_RESIZE shrinks the window when the
            // keyboard opens, so the lower fields and buttons stay reachable.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_work_experience, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returning here leaves every view field unset and no listener attached, so nothing below
        // may run for such an instance.
        if (newWorkExperience == null) {
            dismiss();
            return;
        }

        // Used for the user token passed to every save and delete call.
        sessionManager = new SessionManager(getActivity());

        currentlySwitch = getView().findViewById(R.id.currentlySwitch);
        jobTitleTextInputEditText = getView().findViewById(R.id.jobTitleTextInputEditText);
        companyNameTextInputEditText = getView().findViewById(R.id.companyNameTextInputEditText);
        industryTextInputEditText = getView().findViewById(R.id.industryTextInputEditText);
        locationTextInputEditText = getView().findViewById(R.id.locationTextInputEditText);
        startDateTextInputEditText = getView().findViewById(R.id.startDateTextInputEditText);
        endDateTextInputEditText = getView().findViewById(R.id.endDateTextInputEditText);
        deleteButton = getView().findViewById(R.id.deleteButton);
        cancelButton = getView().findViewById(R.id.cancelButton);
        saveButton = getView().findViewById(R.id.saveButton);
        loadingView = getView().findViewById(R.id.loadingView);

        // Industry is chosen from a list. Because the adapter is built from the same
        // getIndustries() list, the clicked position which indexes the same item for text, id and
        // name. The list rows show each item's toString().
        industryTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (experienceInformationOptions == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, experienceInformationOptions.getIndustries()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        industryTextInputEditText.setText(experienceInformationOptions.getIndustries().get(which).getName());
                        newWorkExperience.setIndId(experienceInformationOptions.getIndustries().get(which).getId());
                        newWorkExperience.setIndustryName(experienceInformationOptions.getIndustries().get(which).getName());
                    }
                });
                builder.show();
            }
        });

        // Same scheme as the industry picker, but over getCountries(), filling loc id and location
        // name.
        locationTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (experienceInformationOptions == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, experienceInformationOptions.getCountries()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationTextInputEditText.setText(experienceInformationOptions.getCountries().get(which).getName());
                        newWorkExperience.setLocId(experienceInformationOptions.getCountries().get(which).getId());
                        newWorkExperience.setLocationName(experienceInformationOptions.getCountries().get(which).getName());
                    }
                });
                builder.show();
            }
        });

        startDateTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the record's stored start date when editing and one exists,
                // otherwise on today.
                Calendar calendar = Calendar.getInstance();
                if (workExperience != null && workExperience.getStartDate() != null) {
                    calendar.setTime(workExperience.getStartDate());
                }

                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only year, month and day are replaced, so the Date keeps the current
                        // time of day. The month is zero-based both from DatePicker and in
                        // Calendar.set, so no offset is needed.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        startDateTextInputEditText.setText(dateFormat.format(calendar.getTime()));
                        newWorkExperience.setStartDate(calendar.getTime());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePicker.show();
            }
        });

        endDateTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start-date picker but for the end date; the result is stored in
                // newWorkExperience for the save request.
                Calendar calendar = Calendar.getInstance();
                if (workExperience != null && workExperience.getEndDate() != null) {
                    calendar.setTime(workExperience.getEndDate());
                }

                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        endDateTextInputEditText.setText(dateFormat.format(calendar.getTime()));
                        newWorkExperience.setEndDate(calendar.getTime());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePicker.show();
            }
        });

        // While checked, the end date is hidden, save skips the end-date check, and the request
        // carries still_work "1" with no end_date. Any hidden text is kept.
        currentlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    endDateTextInputEditText.setVisibility(View.GONE);
                } else {
                    endDateTextInputEditText.setVisibility(View.VISIBLE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed first, so the toast or loading overlay is not covered.
                hideKeyboard();

                // Checks run in this order and stop at the first empty field with one toast. Only
                // an exactly empty string is rejected, so text made only of spaces passes.
                if (jobTitleTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (companyNameTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (industryTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (locationTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (startDateTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The end date is required only when the currently-working switch is off.
                if (endDateTextInputEditText.getText().toString().equals("") && !currentlySwitch.isChecked()) {
                    Toast.makeText(getActivity(), getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Body shape sent to the server: an object whose "data" key holds a one-element
                // array with the entry's fields.
                JSONArray jsonArray = new JSONArray();
                JSONObject _jsonObject = new JSONObject();
                JSONObject jsonObject = new JSONObject();

                try {
                    if (workExperience != null) {
                        // The add and edit requests differ only by this key, since both use
                        // saveExperienceObject.
                        _jsonObject.put("ID", workExperience.getId());
                    }
                    _jsonObject.put("job_title", jobTitleTextInputEditText.getText().toString());
                    _jsonObject.put("company_name", companyNameTextInputEditText.getText().toString());
                    _jsonObject.put("ind_id", newWorkExperience.getIndId());
                    _jsonObject.put("loc_id", newWorkExperience.getLocId());
                    // Reads the Date from newWorkExperience, set by the picker or by the prefill
                    // below. The non-empty text check above is what stands in for a null check
                    // here.
                    _jsonObject.put("start_date", serverDateFormat.format(newWorkExperience.getStartDate()));

                    if (currentlySwitch.isChecked()) {
                        _jsonObject.put("still_work", "1");
                    } else {
                        _jsonObject.put("end_date", serverDateFormat.format(newWorkExperience.getEndDate()));
                        _jsonObject.put("still_work", "0");
                    }

                    jsonArray.put(_jsonObject);
                    jsonObject.put("data", jsonArray);
                } catch (JSONException e) {
                    // On JSONException only the stack trace is printed; the request still goes out
                    // with whatever keys were added before the failure.
                    e.printStackTrace();
                }

                // The overlay covers the form until the callback hides it again.
                showLoading(true);

                // Both branches make the same call with the same callback; which listener is told
                // is decided inside the callback from workExperience.
                if (workExperience != null) {
                    NetworkController.getInstance().saveExperienceObject(jsonObject, sessionManager.getUserToken(), new SaveObjectListener() {
                        @Override
                        public void done(Exception e) {
                            showLoading(false);

                            if (e == null) {
                                // By this point newWorkExperience already holds ids, names and
                                // dates from the pickers or the prefill. Title, company and
                                // still-work status are copied into it only once the server has
                                // accepted the save.
                                newWorkExperience.setJobTitle(jobTitleTextInputEditText.getText().toString());
                                newWorkExperience.setCompanyName(companyNameTextInputEditText.getText().toString());
                                newWorkExperience.setStillWork(currentlySwitch.isChecked() ? "1" : "0");

                                if (workExperience == null) {
                                    addedListener.done(newWorkExperience);
                                } else {
                                    changeListener.onObjectChanged(newWorkExperience);
                                }
                                dismiss();
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    NetworkController.getInstance().saveExperienceObject(jsonObject, sessionManager.getUserToken(), new SaveObjectListener() {
                        @Override
                        public void done(Exception e) {
                            showLoading(false);

                            if (e == null) {
                                newWorkExperience.setJobTitle(jobTitleTextInputEditText.getText().toString());
                                newWorkExperience.setCompanyName(companyNameTextInputEditText.getText().toString());
                                newWorkExperience.setStillWork(currentlySwitch.isChecked() ? "1" : "0");

                                if (workExperience == null) {
                                    addedListener.done(newWorkExperience);
                                } else {
                                    changeListener.onObjectChanged(newWorkExperience);
                                }
                                dismiss();
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        // Delete exists only for a stored record.
        if (workExperience == null) {
            deleteButton.setVisibility(View.GONE);
        } else {
            // Copying ids and names lets save send them unchanged when the user does not pick a
            // new industry or location.
            newWorkExperience.setIndId(workExperience.getIndId());
            newWorkExperience.setIndustryName(workExperience.getIndustryName());
            newWorkExperience.setLocId(workExperience.getLocId());
            newWorkExperience.setLocationName(workExperience.getLocationName());

            jobTitleTextInputEditText.setText(workExperience.getJobTitle());
            companyNameTextInputEditText.setText(workExperience.getCompanyName());
            industryTextInputEditText.setText(workExperience.getIndustryName());
            locationTextInputEditText.setText(workExperience.getLocationName());

            // With no stored start date, the field stays empty and newWorkExperience has no start
            // date, so save is blocked until one is picked.
            if (workExperience.getStartDate() != null) {
                startDateTextInputEditText.setText(dateFormat.format(workExperience.getStartDate()));
                newWorkExperience.setStartDate(workExperience.getStartDate());
            } else {
                startDateTextInputEditText.setText("");
            }

            if (workExperience.getEndDate() != null) {
                endDateTextInputEditText.setText(dateFormat.format(workExperience.getEndDate()));
                newWorkExperience.setEndDate(workExperience.getEndDate());
            } else {
                endDateTextInputEditText.setText("");
            }
            // The switch listener is already registered, so this call also sets the end-date
            // visibility to match. getStillWork() must not return null here.
            currentlySwitch.setChecked(workExperience.getStillWork().equals("1"));
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete runs only after this confirmation; the negative button has no
                    // listener and just closes the alert.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.delete));
                    builder.setMessage(R.string.are_you_sure_you_wont_to_delete);
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject _jsonObject = new JSONObject();
                            JSONObject jsonObject = new JSONObject();

                            try {
                                // The delete body has the same data-array shape as save, but
                                // carries only the ID.
                                _jsonObject.put("ID", workExperience.getId());

                                jsonArray.put(_jsonObject);
                                jsonObject.put("data", jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            showLoading(true);

                            NetworkController.getInstance().deleteExperienceObject(jsonObject, sessionManager.getUserToken(), new SaveObjectListener() {
                                @Override
                                public void done(Exception e) {
                                    showLoading(false);

                                    if (e == null) {
                                        // Deletion is reported through the change listener; the
                                        // added listener is never used here.
                                        changeListener.onObjectRemoved();
                                        dismiss();
                                    } else if (isAdded()) {
                                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    builder.show();
                }
            });
        }

        // Starts with the overlay hidden; INVISIBLE rather than GONE keeps its layout space.
        showLoading(false);
    }

    public void setChangeListener(CustomDialogChangedListener<WorkExperience> changeListener) {
        this.changeListener = changeListener;
    }

    public void setAddedListener(CustomDialogAddedListener<WorkExperience> addedListener) {
        this.addedListener = addedListener;
    }

    /**
     * Toggles the overlay that blocks the form during network calls and attaches the click handler
     * again on every call.
     */
    private void showLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swallows clicks so the views under the overlay stay inactive
            }
        });
    }

    /**
     * Closes the soft keyboard using the token of whichever view in the activity holds focus, and
     * does nothing when no view is focused. getActivity() must be non-null, so it is only safe
     * while the fragment is attached.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
