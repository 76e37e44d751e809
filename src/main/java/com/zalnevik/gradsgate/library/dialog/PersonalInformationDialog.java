/*
 * Edits a profile's personal information in a full-width dialog and sends it to the server. The
 * caller passes in the option lists, the profile section to edit and a listener. onActivityCreated
 * binds the fields, fills them from the profile and starts loading cities for the profile's
 * country. The birth date, country, city, nationality and gender pickers write into that same
 * profile object as soon as a choice is made, while the names and mobile number are copied in only
 * on save. Save checks the required fields, builds a JSON body from the profile and shows the
 * loading view; when the reply has no error, it dismisses and hands the updated profile to the
 * listener.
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
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.listener.UpdateObjectListener;
import com.zalnevik.gradsgate.library.model.Profile;
import com.zalnevik.gradsgate.library.model.option.Option;
import com.zalnevik.gradsgate.library.model.option.PersonalInfoOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationDialog extends DialogFragment {

    private TextInputEditText firstNameTextInputEditText;
    private TextInputEditText lastNameTextInputEditText;
    private TextInputEditText birthDateTextInputEditText;
    private TextInputEditText residenceLocationTextInputEditText;
    private TextInputEditText cityTextInputEditText;
    private TextInputEditText nationalityTextInputEditText;
    private TextInputEditText genderTextInputEditText;
    private TextInputEditText mobileNumberTextInputEditText;
    private Button cancelButton;
    private Button saveButton;
    /**
     * Used only for display, giving an abbreviated month, a two-digit day and the year, such as
     * "Mar 05 1990", in the default locale. The request body takes getDateOfBirthString instead.
     */
    private DateFormat birthDateFormat = new SimpleDateFormat("MMM dd yyyy");
    /**
     * Option lists for the pickers. When this is null, taps on the country, city, nationality and
     * gender fields do nothing. getCities empties its city list and refills it in place.
     */
    private PersonalInfoOptions personalInfo;
    private View loadingView;
    private UpdateObjectListener<Profile.PersonalInformation> listener;
    /**
     * The profile section being edited. The pickers change this object directly, so whoever holds
     * it sees those choices even if the dialog is later cancelled.
     */
    private Profile.PersonalInformation personalInformation;
    private SessionManager sessionManager;

    /**
     * Values are kept only in fields of the new instance; they are not put in the arguments
     * bundle. A copy the system re-creates has no listener or profile, and every field writes into
     * the profile, so the dialog closes itself in onActivityCreated when either is missing.
     */
    public static PersonalInformationDialog newInstance(PersonalInfoOptions personalInfo, Profile.PersonalInformation personalInformation, UpdateObjectListener<Profile.PersonalInformation> listener) {
        PersonalInformationDialog fragment = new PersonalInformationDialog();
        fragment.personalInfo = personalInfo;
        fragment.personalInformation = personalInformation;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Keeps the base class's dialog and only sets a fixed, non-localised title.
        dialog.setTitle("Edit");
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog!=null) {
            // Stretches the window to full width, with the height following the content.
            // ADJUST_RESIZE shrinks the window while the keyboard is open, so the lower fields and
            // buttons stay reachable.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_personal_information, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returning here leaves every view field unset and attaches no listener below.
        if (listener == null || personalInformation == null) {
            dismiss();
            return;
        }

        // Supplies the user token that the save request sends.
        sessionManager = new SessionManager(getActivity());
        firstNameTextInputEditText = (TextInputEditText) getView().findViewById(R.id.firstNameTextInputEditText);
        lastNameTextInputEditText = (TextInputEditText) getView().findViewById(R.id.lastNameTextInputEditText);
        birthDateTextInputEditText = (TextInputEditText) getView().findViewById(R.id.birthDateTextInputEditText);
        residenceLocationTextInputEditText = (TextInputEditText) getView().findViewById(R.id.residenceLocationTextInputEditText);
        cityTextInputEditText = (TextInputEditText) getView().findViewById(R.id.cityTextInputEditText);
        nationalityTextInputEditText = (TextInputEditText) getView().findViewById(R.id.nationalityTextInputEditText);
        genderTextInputEditText = (TextInputEditText) getView().findViewById(R.id.genderTextInputEditText);
        mobileNumberTextInputEditText = (TextInputEditText) getView().findViewById(R.id.mobileNumberTextInputEditText);
        cancelButton = (Button) getView().findViewById(R.id.cancelButton);
        saveButton = (Button) getView().findViewById(R.id.saveButton);
        loadingView = getView().findViewById(R.id.loadingView);

        birthDateTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on the stored birth date, or on today when none is stored.
                Calendar mcurrentDate = Calendar.getInstance();
                if (personalInformation.getDateOfBirth() != null)
                    mcurrentDate.setTime(personalInformation.getDateOfBirth());

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // getInstance starts at the current moment, and set changes only the year,
                        // month and day, so the stored date keeps the current time of day. The
                        // month is zero-based on both sides, so picking 5 March 1990 arrives as
                        // month 2.
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(year, monthOfYear, dayOfMonth);
                        birthDateTextInputEditText.setText(birthDateFormat.format(selectedDate.getTime()));
                        personalInformation.setDateOfBirth(selectedDate.getTime());
                    }
                }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        residenceLocationTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (personalInfo == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // ArrayAdapter labels each row with the element's toString. The row index i is
                // then used to read the same position back from getCountries.
                builder.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, personalInfo.getCountries()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String countryId = personalInfo.getCountries().get(i).getId();
                        // A city is cleared and the city list refetched only when the country
                        // actually changes, so picking the current country again keeps the chosen
                        // city. This comparison has to run before setCountryId below, or it would
                        // compare against the new id.
                        if (!countryId.equals(personalInformation.getCountryId())) {
                            // getCities empties the city list at once and fills it later, so the
                            // city picker is empty until the server replies.
                            getCities(countryId);
                            cityTextInputEditText.setText(null);
                            personalInformation.setCityId(null);
                            personalInformation.setCityName(null);
                        }
                        residenceLocationTextInputEditText.setText(personalInfo.getCountries().get(i).getName());
                        personalInformation.setCountryId(countryId);
                        personalInformation.setCountryName(personalInfo.getCountries().get(i).getName());
                    }
                });
                builder.show();
            }
        });

        cityTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (personalInfo == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // The list is read at tap time. It is empty if opened before the getCities reply
                // arrives or after that fetch failed.
                builder.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, personalInfo.getCities()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cityTextInputEditText.setText(personalInfo.getCities().get(i).getName());
                        personalInformation.setCityId(personalInfo.getCities().get(i).getId());
                        personalInformation.setCityName(personalInfo.getCities().get(i).getName());
                    }
                });
                builder.show();
            }
        });

        nationalityTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (personalInfo == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // Same pattern as the city picker: the chosen option's id and name are both
                // stored, and its name is shown in the field.
                builder.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, personalInfo.getNationality()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        nationalityTextInputEditText.setText(personalInfo.getNationality().get(i).getName());
                        personalInformation.setNationalityId(personalInfo.getNationality().get(i).getId());
                        personalInformation.setNationalityName(personalInfo.getNationality().get(i).getName());
                    }
                });
                builder.show();
            }
        });

        genderTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Like the other pickers, this does nothing when personalInfo is null, even though
                // the gender list is built locally.
                if (personalInfo == null) {
                    return;
                }
                // The two choices are rebuilt on each tap. The profile stores the fixed id "male"
                // or "female", while the field shows the localised name.
                Option male = new Option();
                male.setId("male");
                male.setName(getString(R.string.male));
                Option female = new Option();
                female.setId("female");
                female.setName(getString(R.string.female));
                final List<Option> genders = new ArrayList<>();
                genders.add(male);
                genders.add(female);
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, genders), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        genderTextInputEditText.setText(genders.get(i).getName());
                        personalInformation.setGender(genders.get(i).getId());
                    }
                });
                builder.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without a request. Picker choices already written into
                // personalInformation stay there.
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the keyboard before validation.
                hideKeyboard();
                // The checks run in order and stop at the first blank field, all showing the same
                // message; the city and mobile fields are not required. Because the text is
                // trimmed, a field holding only spaces counts as blank.
                if (firstNameTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                } else if (lastNameTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                } else if (birthDateTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                } else if (residenceLocationTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                } else if (nationalityTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                } else if (genderTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                } else {

                    // Names are stored as typed, untrimmed. The trim above serves only the blank
                    // check.
                    personalInformation.setFirstName(firstNameTextInputEditText.getText().toString());
                    personalInformation.setLastName(lastNameTextInputEditText.getText().toString());
                    // A null Editable becomes an empty string, so the mobile number is never null
                    // in the body.
                    personalInformation.setMobile(mobileNumberTextInputEditText.getText() != null ? mobileNumberTextInputEditText.getText().toString() + "" : "");

                    // With org.json, putting a null value removes the key, so a missing city or
                    // country id is left out of the body rather than sent as null.
                    JSONObject parameters = new JSONObject();
                    try {
                        parameters.put("first_name", personalInformation.getFirstName());
                        parameters.put("last_name", personalInformation.getLastName());
                        parameters.put("date_of_birth", personalInformation.getDateOfBirthString());
                        parameters.put("country_id", personalInformation.getCountryId());
                        parameters.put("city_id", personalInformation.getCityId());
                        parameters.put("nationality_id", personalInformation.getNationalityId());
                        parameters.put("mobile", personalInformation.getMobile());
                        parameters.put("gender", personalInformation.getGender());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The loading view covers the form while the request runs, so its fields can't
                    // be tapped.
                    showLoading(true);
                    NetworkController.getInstance().updatePersonalInfo(parameters, sessionManager.getUserToken(), new SaveObjectListener() {
                        @Override
                        public void done(Exception e) {
                            // The loading view is hidden whatever the result. On an error the
                            // dialog stays open with the entered values, and Save can be pressed
                            // again.
                            showLoading(false);
                            if (e == null) {
                                // The dialog is dismissed before the listener receives the updated
                                // object.
                                dismiss();
                                listener.done(personalInformation);
                            }
                        }
                    });

                }
            }
        });

        // Fields are filled only after every listener exists. getCities preloads cities for the
        // stored country, so the city picker works without choosing a country first. The loading
        // view starts hidden.
        fillProfileCard();
        getCities(personalInformation.getCountryId());
        showLoading(false);
    }

    /**
     * Copies the profile into the fields. A null value from a getter shows as an empty field,
     * because TextView treats setText(null) as empty. The gender field shows the stored id, such
     * as "male". The else branch is unreachable from onActivityCreated, which returns early when
     * there is no profile.
     */
    private void fillProfileCard() {
        if (personalInformation != null) {
            firstNameTextInputEditText.setText(personalInformation.getFirstName());
            lastNameTextInputEditText.setText(personalInformation.getLastName());
            if (personalInformation.getDateOfBirth() != null)
                birthDateTextInputEditText.setText(birthDateFormat.format(personalInformation.getDateOfBirth()));
            else
                birthDateTextInputEditText.setText("");
            residenceLocationTextInputEditText.setText(personalInformation.getCountryName());
            cityTextInputEditText.setText(personalInformation.getCityName());
            nationalityTextInputEditText.setText(personalInformation.getNationalityName());
            genderTextInputEditText.setText(personalInformation.getGender());
            mobileNumberTextInputEditText.setText(personalInformation.getMobile());
        } else {
            firstNameTextInputEditText.setText("");
            lastNameTextInputEditText.setText("");
            birthDateTextInputEditText.setText("");
            residenceLocationTextInputEditText.setText("");
            cityTextInputEditText.setText("");
            nationalityTextInputEditText.setText("");
            genderTextInputEditText.setText("");
            mobileNumberTextInputEditText.setText("");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including after a successful save and after Cancel.
        super.onDismiss(dialog);
        // hide keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing without a country id or option lists. Otherwise it empties the shared city list
     * right away and adds the reply's cities into that same list object. On an error the list
     * stays empty until another country is picked.
     */
    private void getCities(String countryId) {
        if (countryId == null || personalInfo == null) {
            return;
        }
        personalInfo.getCities().clear();
        NetworkController.getInstance().getCitiesByCountry(countryId, new FindListener<Option>() {
            @Override
            public void done(List<Option> objects, Exception e) {
                if (e == null) {
                    personalInfo.getCities().addAll(objects);
                }
            }
        });
    }

    private void showLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the loading view's space in the layout.
            loadingView.setVisibility(View.INVISIBLE);
        }
        // Swallow clicks so touches don't reach the views underneath
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of whichever view has focus in the host
     * activity; it does nothing when no view has focus.
     */
    public void hideKeyboard() {
        // hide keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
