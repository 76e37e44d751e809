package com.zalnevik.gradsgate.library.dialog;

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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.CustomDialogAddedListener;
import com.zalnevik.gradsgate.library.listener.CustomDialogChangedListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Language;
import com.zalnevik.gradsgate.library.model.option.LanguageInformationOptions;
import com.zalnevik.gradsgate.library.model.option.Option;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that adds a language entry when built with a null language, or edits and deletes the
 * given one when it is non-null. Selections go into newLanguage, which is sent back through the
 * listeners after a successful save.
 */
public class LanguagesDialog extends DialogFragment {
    //variable that stores languages options object
    private LanguageInformationOptions languageInformationOptions;
    //variable that stores languages object
    private Language language;
    //variable that contains newly created object
    private Language newLanguage;
    private TextInputEditText languageNameTextInputEditText, languageLevelTextInputEditText;
    //dialogButtons
    private Button deleteButton, cancelButton, saveButton;
    //variable that stores session object
    private SessionManager sessionManager;
    //listener that sends back changes to objects
    private CustomDialogChangedListener<Language> changeListener;
    //listener that sends object that was added
    private CustomDialogAddedListener<Language> addedListener;
    //view that represents loading view when make request to network
    private View loadingView;

    /**
     * The fields are set directly instead of through arguments, so they are lost if the system
     * recreates the fragment; such a copy closes itself in onActivityCreated. A null language
     * means "add" mode and hides the delete button.
     */
    public static LanguagesDialog newInstance(LanguageInformationOptions languageInformationOptions, Language language) {
        LanguagesDialog languagesDialog = new LanguagesDialog();
        languagesDialog.language = language;
        // newLanguage always starts empty. In edit mode it is copied from language in
        // onActivityCreated, so an unchanged field keeps its old id.
        languagesDialog.newLanguage=new Language();
        languagesDialog.languageInformationOptions = languageInformationOptions;
        return languagesDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title follows the same null-language rule that controls the delete button and the
        // payload's "id" key.
        if (language == null) {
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
            // Runs in onStart because the window layout only applies once the dialog window
            // exists. It widens the dialog to full width, while ADJUST_RESIZE keeps the fields
            // above the keyboard.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_languages, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (newLanguage == null) {
            dismiss();
            return;
        }
        // The views are looked up here, after onCreateView, so getView() is non-null.
        sessionManager = new SessionManager(getActivity());
        //initialize views
        languageNameTextInputEditText = getView().findViewById(R.id.languageNameTextInputEditText);
        languageLevelTextInputEditText = getView().findViewById(R.id.languageLevelTextInputEditText);
        deleteButton = getView().findViewById(R.id.deleteButton);
        cancelButton = getView().findViewById(R.id.cancelButton);
        saveButton = getView().findViewById(R.id.saveButton);
        loadingView = getView().findViewById(R.id.loadingView);

        //languageNameEditText setup
        languageNameTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without options the picker cannot be built, so the click does nothing and the
                // field stays as it is.
                if (languageInformationOptions == null) return;
                //when languages edit text view clicked
                //open alert dialog with options in it
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // The adapter shows each Option through its toString, while the selection handler
                // below reads getName and getId by position. Both rely on the same list order.
                ArrayAdapter<Option> languagesArrayAdapter = new ArrayAdapter<>(v.getContext(),
                        android.R.layout.simple_list_item_1, languageInformationOptions.getLanguages());
                //setup list items
                builder.setAdapter(languagesArrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //if a list item is selected set the text in languageNameTextInputEditText to the list item selected
                        languageNameTextInputEditText.setText(languageInformationOptions.getLanguages().get(i).getName());
                        //set the langId and langName for language object
                        newLanguage.setLangId(languageInformationOptions.getLanguages().get(i).getId());
                        newLanguage.setLangName(languageInformationOptions.getLanguages().get(i).getName());
                    }
                });
                //show the alertDialog
                builder.show();
            }
        });
        //languageLevelTextInputEditText setup
        languageLevelTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (languageInformationOptions == null) return;
                //when languages levels edit text view clicked
                //open alert dialog with options in it
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // The adapter is named for workplaces but holds proficiency levels. Its row index
                // i maps directly into getProfLevels().
                ArrayAdapter<Option> workplacesArrayAdapter = new ArrayAdapter<>(v.getContext(),
                        android.R.layout.simple_list_item_1, languageInformationOptions.getProfLevels());
                //setup list items
                builder.setAdapter(workplacesArrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        //if a list item is selected set the text in languageLevelTextInputEditText to the list item selected
                        languageLevelTextInputEditText.setText(languageInformationOptions.getProfLevels().get(i).getName());
                        //set the profId and profName for language object
                        newLanguage.setProfId(languageInformationOptions.getProfLevels().get(i).getId());
                        newLanguage.setProfName(languageInformationOptions.getProfLevels().get(i).getName());
                    }
                });
                //show the alertDialog
                builder.show();
            }
        });
        //cancel button setup
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //when cancel button clicked dismiss dialog
                dismiss();
            }
        });

        //saveButton button setup
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //when saveButton button is clicked
                // hide keyboard
                hideKeyboard();

                //check that all fields are filled in
                if (languageNameTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (languageLevelTextInputEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
                    return;
                }
                //if all options are populate
                //create request message for network
                JSONArray dataArray = new JSONArray();
                JSONObject buffJsonObject = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                // A JSONException is only printed. The request then goes out with whatever keys
                // were put before the failure.
                try {
                    //set data object id (when editing), language id and proficiency level id
                    if (language != null)buffJsonObject.put("id", language.getId());
                    // Example payload for an edit: {"data":[{"id":<language
                    // id>,"language_id":<lang id>,"prof_level_id":<prof id>}]}. An add leaves out
                    // "id".
                    buffJsonObject.put("language_id", newLanguage.getLangId());
                    buffJsonObject.put("prof_level_id", newLanguage.getProfId());
                    //put data object to data array
                    dataArray.put(buffJsonObject);
                    //put data array to jsonObject for network request
                    jsonObject.put("data", dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //make network request
                showLoading(true);
                NetworkController.getInstance().saveLanguageObject(jsonObject, sessionManager.getUserToken(), new SaveObjectListener() {
                    @Override
                    public void done(Exception e) {
                        // The overlay is hidden before branching, so a failed save leaves the form
                        // editable for a retry.
                        showLoading(false);
                        if (e == null) {
                            // The listener that fires depends on the mode. Add mode needs
                            // setAddedListener to have been called, and edit mode needs
                            // setChangeListener. Otherwise this throws a NullPointerException.
                            if (language == null) {
                                //give back object that was added to database
                                addedListener.done(newLanguage);
                            } else {
                                //give back edit options that was updated in database
                                changeListener.onObjectChanged(newLanguage);
                            }
                            dismiss();
                        } else if (isAdded()) {
                            //if there was error show toast, unless the dialog was closed
                            //meanwhile and has no activity left to show it in
                            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        //setup delete button
        if (language == null) {
            deleteButton.setVisibility(View.GONE);
        } else {
            // Copy the existing values first so that saving without re-picking keeps the current
            // language and level ids.
            newLanguage.setLangId(language.getLangId());
            newLanguage.setLangName(language.getLangName());
            newLanguage.setProfId(language.getProfId());
            newLanguage.setProfName(language.getProfName());
            languageNameTextInputEditText.setText(language.getLangName());
            languageLevelTextInputEditText.setText(language.getProfName());
            deleteButton.setVisibility(View.VISIBLE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //when delete button view clicked
                    //open dialog and ask are you sure to delete that object
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.delete));
                    builder.setMessage(R.string.are_you_sure_you_wont_to_delete);
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //when "yes" clicked form request message
                            JSONArray dataArray = new JSONArray();
                            JSONObject dataObject = new JSONObject();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The delete payload uses the upper-case key "ID", unlike the
                                // lower-case "id" in the save payload.
                                dataObject.put("ID", language.getId());
                                dataArray.put(dataObject);
                                jsonObject.put("data", dataArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //make delete option request to network
                            showLoading(true);
                            NetworkController.getInstance().deleteLanguageObject(jsonObject, sessionManager.getUserToken(), new SaveObjectListener() {
                                @Override
                                public void done(Exception e) {
                                    showLoading(false);
                                    if (e == null) {
                                        //when delete object succeed notify
                                        //that the object was removed
                                        changeListener.onObjectRemoved();
                                        //dismiss dialog
                                        dismiss();
                                    } else if (isAdded()) {
                                        //if was error show toast with error text
                                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    //show dialog
                    builder.show();
                }
            });
        }
        // Hides the overlay at start and attaches its click-absorbing listener.
        showLoading(false);
    }

    //set changeListener for this dialog
    public void setChangeListener(CustomDialogChangedListener<Language> changeListener) {
        this.changeListener = changeListener;
    }

    //set addedListener for this dialog
    public void setAddedListener(CustomDialogAddedListener<Language> addedListener) {
        this.addedListener = addedListener;
    }

    /**
     * VISIBLE shows the overlay and INVISIBLE hides it without changing the layout. The empty
     * click listener keeps taps from reaching the controls underneath while it is shown.
     */
    private void showLoading(boolean state) {
        if (state) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
        //set click listener to loading view
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
    }

    //method to hide keyboard from the dialog
    public void hideKeyboard() {
        // Check if a view has focus:
        View view = getActivity().getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
