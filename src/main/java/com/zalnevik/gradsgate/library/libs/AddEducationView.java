/*
 * Builds one education entry of a registration form as a LinearLayout and shows only the rows that
 * the server data asks for. init inflates the layout, hides every field row, and wires the delete
 * button and the end-date switch. setData must then be called with an EducationModel; it fills
 * hints and defaults, reveals rows and attaches pickers. Degree, faculty, major and country open
 * list dialogs through openOptionDialog, which stores the picked IDs in the public selected_*
 * fields and narrows the faculty and major lists that setData also reads. Date rows use
 * openDatePicker, and extra fields become ExtraFieldsLayout children collected in
 * addExtraFieldViews.
 */
package com.zalnevik.gradsgate.library.libs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.Step2RegistrationActivity;
import com.zalnevik.gradsgate.library.model.Step2Models.EducationModel;
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraField;
import com.zalnevik.gradsgate.library.model.Step2Models.ObjectModel;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AddEducationView extends LinearLayout {

    /**
     * Kept for the dialogs and for the delete handler, which casts it to
     * Step2RegistrationActivity. The view therefore has to be created with that activity as its
     * context, or a click on delete throws ClassCastException.
     */
    Context context;
    /**
     * Model from the last setData call. openOptionDialog scans its values again to filter
     * faculties and majors, so it must be set before any option dialog is opened.
     */
    public EducationModel data;

    TextView lbUniversityName;
    public TextInputLayout inputLayoutUniversityName, inputLayoutDegreeLevel, inputLayoutFaculty, inputLayoutMajor;

    public TextInputLayout inputLayoutCountry, inputLayoutStartDate, inputLayoutEndDate;
    public TextInputEditText txtUniversityName, txtDegreeLevel, txtFaculty, txtMajor;
    public TextInputEditText txtCountry, txtStartDate, txtEndDate;
    /**
     * These hold the ID of the chosen option, while the matching text field shows its name. An
     * empty string means nothing is chosen, and picking a degree or a faculty resets the fields
     * that depend on it.
     */
    public String selected_degree = "";
    public String selected_faculty = "";
    public String selected_major = "";
    public String selected_country = "";
    public Switch aSwitch;
    Button delete;

    LinearLayout viewUniversityName, viewDegreeLevel, viewFaculty, viewMajor;
    LinearLayout viewCountry, viewStartDate, viewEndDate, viewExtraFields;

    /**
     * Options filtered by the current degree (faculties) or by degree and then faculty (majors).
     * They start empty and decide whether the faculty and major rows show. They are passed by
     * reference to the dialogs, so each click sees the latest filter.
     */
    List<ObjectModel> faculties = new ArrayList<>();
    List<ObjectModel> majors = new ArrayList<>();

    /**
     * Holds one entry per extra field built by setData, in the order of the model's extra field
     * list.
     */
    public List<ExtraFieldsLayout> addExtraFieldViews = new ArrayList<>();


    public AddEducationView(Context context) {
        super(context);
        init(context);
    }

    public AddEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the IDs below are looked up among its own children.
        inflater.inflate(R.layout.view_add_education, this);

        lbUniversityName = (TextView) findViewById(R.id.lbUniversityName);

        viewUniversityName = (LinearLayout) findViewById(R.id.viewUniversityName);
        viewDegreeLevel = (LinearLayout) findViewById(R.id.viewDegreeLevel);
        viewFaculty = (LinearLayout) findViewById(R.id.viewFaculty);
        viewMajor = (LinearLayout) findViewById(R.id.viewMajor);
        viewCountry = (LinearLayout) findViewById(R.id.viewCountry);
        viewStartDate = (LinearLayout) findViewById(R.id.viewStartDate);
        viewEndDate = (LinearLayout) findViewById(R.id.viewEndDate);
        viewExtraFields = (LinearLayout) findViewById(R.id.viewExtraFields);

        aSwitch = (Switch) findViewById(R.id.currentlySwitch);

        // Every row starts hidden. setData reveals only the rows whose name appears in the model,
        // so a field that is missing from the data never shows.
        lbUniversityName.setVisibility(View.GONE);
        viewUniversityName.setVisibility(View.GONE);
        viewDegreeLevel.setVisibility(View.GONE);
        viewFaculty.setVisibility(View.GONE);
        viewMajor.setVisibility(View.GONE);
        viewCountry.setVisibility(View.GONE);
        viewStartDate.setVisibility(View.GONE);
        viewEndDate.setVisibility(View.GONE);
        aSwitch.setVisibility(View.GONE);

        txtUniversityName = (TextInputEditText) findViewById(R.id.txtUniversityName);
        txtDegreeLevel = (TextInputEditText) findViewById(R.id.txtDegreeLevel);
        txtFaculty = (TextInputEditText) findViewById(R.id.txtFaculty);
        txtMajor = (TextInputEditText) findViewById(R.id.txtMajor);
        txtCountry = (TextInputEditText) findViewById(R.id.txtCountry);
        txtStartDate = (TextInputEditText) findViewById(R.id.txtStartDate);
        txtEndDate = (TextInputEditText) findViewById(R.id.txtEndDate);

        inputLayoutUniversityName = (TextInputLayout) findViewById(R.id.inputLayoutUniversityName);
        inputLayoutDegreeLevel = (TextInputLayout) findViewById(R.id.inputLayoutDegreeLevel);
        inputLayoutFaculty = (TextInputLayout) findViewById(R.id.inputLayoutFaculty);
        inputLayoutMajor = (TextInputLayout) findViewById(R.id.inputLayoutMajor);
        inputLayoutCountry = (TextInputLayout) findViewById(R.id.inputLayoutCountry);
        inputLayoutStartDate = (TextInputLayout) findViewById(R.id.inputLayoutStartDate);
        inputLayoutEndDate = (TextInputLayout) findViewById(R.id.inputLayoutEndDate);

        delete = (Button) findViewById(R.id.deleteEdu);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this education entry from the form
                ((Step2RegistrationActivity) context).removeNewEdu(AddEducationView.this);
            }
        });

        // Checking the switch hides the end-date row and unchecking it shows the row again. The
        // end-date text is kept either way.
        aSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                viewEndDate.setVisibility(GONE);
            } else {
                viewEndDate.setVisibility(VISIBLE);
            }
        });
    }


    /**
     * Fills the entry from data; isFirstOne hides the delete button and shows the university as a
     * fixed label rather than an input. Names are compared as "" + name, so a null name becomes
     * "null" and matches no key instead of throwing. Each matching value sets its row's text and
     * hint, and a null label gives an empty hint through Objects.toString.
     */
    public void setData(boolean isFirstOne, EducationModel data) {

        this.data = data;

        delete.setVisibility(isFirstOne ? View.GONE : View.VISIBLE);

        if (data.getValues() != null) {
            for (Step2Model value : data.getValues()) {

                // A value with a null type is skipped; later values and the extra fields are
                // still built.
                if (value.getType() == null) {
                    continue;
                }

                // For the first entry, the default university name is shown only as a label. Later
                // entries get an empty, visible input and a cleared label, so the default is not
                // carried into them.
                if (("" + value.getName()).equals("ed_i")) {
                    lbUniversityName.setText("" + value.getDefault_value());
                    txtUniversityName.setText("" + value.getDefault_value());
                    txtUniversityName.setHint(Objects.toString(value.getLabel(), ""));
                    if (isFirstOne) {
                        lbUniversityName.setVisibility(View.VISIBLE);
                        viewUniversityName.setVisibility(View.GONE);
                    } else {
                        lbUniversityName.setVisibility(View.GONE);
                        lbUniversityName.setText("");
                        viewUniversityName.setVisibility(View.VISIBLE);
                        txtUniversityName.setText("");
                    }
                } else

                if (("" + value.getName()).equals("ed_d")) {
                    txtDegreeLevel.setText("" + value.getDefault_value());
                    txtDegreeLevel.setHint(Objects.toString(value.getLabel(), ""));
                    viewDegreeLevel.setVisibility(View.VISIBLE);
                    // The listener captures this loop's value, so the dialog lists that value's
                    // own options when clicked.
                    txtDegreeLevel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOptionDialog(txtDegreeLevel, value.getOptions());
                        }
                    });
                } else

                if (("" + value.getName()).equals("ed_c")) {
                    txtFaculty.setText("" + value.getDefault_value());
                    txtFaculty.setHint(Objects.toString(value.getLabel(), ""));
                    // On a freshly built view, faculties is empty, so this row stays hidden until
                    // picking a degree fills the list. The same holds for majors below.
                    viewFaculty.setVisibility(faculties.size() > 0 ? View.VISIBLE : View.GONE);
                    txtFaculty.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOptionDialog(txtFaculty, faculties);
                        }
                    });
                } else

                if (("" + value.getName()).equals("ed_m")) {
                    txtMajor.setText("" + value.getDefault_value());
                    txtMajor.setHint(Objects.toString(value.getLabel(), ""));
                    viewMajor.setVisibility(majors.size() > 0 ? View.VISIBLE : View.GONE);
                    txtMajor.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOptionDialog(txtMajor, majors);
                        }
                    });
                } else

                if (("" + value.getName()).equals("ed_l")) {
                    txtCountry.setText("" + value.getDefault_value());
                    txtCountry.setHint(Objects.toString(value.getLabel(), ""));
                    viewCountry.setVisibility(View.VISIBLE);
                    txtCountry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOptionDialog(txtCountry, value.getOptions());
                        }
                    });
                } else

                if (("" + value.getName()).equals("edu_start_date")) {
                    txtStartDate.setText("" + value.getDefault_value());
                    txtStartDate.setHint(Objects.toString(value.getLabel(), ""));
                    viewStartDate.setVisibility(View.VISIBLE);
                    txtStartDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDatePicker(txtStartDate);
                        }
                    });
                } else

                if (("" + value.getName()).equals("edu_end_date")) {
                    txtEndDate.setText("" + value.getDefault_value());
                    txtEndDate.setHint(Objects.toString(value.getLabel(), ""));
                    // Shown here whatever the switch state is; toggling the switch afterwards
                    // hides or shows it again.
                    viewEndDate.setVisibility(View.VISIBLE);
                    aSwitch.setVisibility(View.VISIBLE);
                    txtEndDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDatePicker(txtEndDate);
                        }
                    });
                }
            }
        }

        // Each call appends one ExtraFieldsLayout per extra field to both the container and
        // addExtraFieldViews.
        if (data.getExtra_fields() != null) {
            for (ExtraField field : data.getExtra_fields()) {
                ExtraFieldsLayout extraFieldsLayout = new ExtraFieldsLayout(getContext());
                extraFieldsLayout.setData(field.getFieldType(), field.getId(), field.getFieldOptions());
                viewExtraFields.addView(extraFieldsLayout);
                addExtraFieldViews.add(extraFieldsLayout);
            }
        }
    }


    /**
     * Shows the options in a list dialog, where ArrayAdapter labels each row with the item's
     * toString(). The chosen item's name goes into v and its ID into the selected_* field for v.
     * The right field is found by comparing v with the text fields by identity.
     */
    void openOptionDialog(View v, List<ObjectModel> options) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ArrayAdapter<ObjectModel> arrayAdapter = new ArrayAdapter<ObjectModel>(context, android.R.layout.simple_list_item_1, options);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String ID = options.get(which).getId();
                String NAME = options.get(which).getName();
                ((TextInputEditText) v).setText(NAME);
                if (v == txtDegreeLevel) {
                    // A new degree resets faculty and major, whose options depend on the degree
                    faculties.clear();
                    majors.clear();
                    selected_degree = ID;
                    if (data.getValues() != null) {
                        for (Step2Model value : data.getValues()) {
                            if (("" + value.getName()).equals("ed_c") && value.getOptions() != null) {
                                for (ObjectModel objectModel : value.getOptions()) {
                                    // IDs are parsed as integers, so a non-numeric degree ID
                                    // throws NumberFormatException here. Example: picking a degree
                                    // with ID "3" keeps only the ed_c options whose getDegree_id()
                                    // is 3, and the ed_m loop below filters the same way.
                                    if (objectModel.getDegree_id() == Integer.parseInt(selected_degree)) {
                                        faculties.add(objectModel);
                                    }
                                }
                            }
                        }
                        for (Step2Model value : data.getValues()) {
                            if (("" + value.getName()).equals("ed_m") && value.getOptions() != null) {
                                for (ObjectModel objectModel : value.getOptions()) {
                                    if (objectModel.getDegree_id() == Integer.parseInt(selected_degree)) {
                                        majors.add(objectModel);
                                    }
                                }
                            }
                        }
                    }
                    // Rows with no matching options are hidden. The old faculty and major choices
                    // are cleared because they may not belong to the new degree.
                    viewFaculty.setVisibility(faculties.size() > 0 ? View.VISIBLE : View.GONE);
                    viewMajor.setVisibility(majors.size() > 0 ? View.VISIBLE : View.GONE);
                    selected_faculty = "";
                    selected_major = "";
                    txtMajor.setText("");
                    txtFaculty.setText("");
                } else if (v == txtFaculty) {
                    majors.clear();
                    selected_faculty = ID;
                    if (data.getValues() != null) {
                        for (Step2Model value : data.getValues()) {
                            if (("" + value.getName()).equals("ed_m") && value.getOptions() != null) {
                                for (ObjectModel objectModel : value.getOptions()) {
                                    // Here majors are narrowed by faculty alone, replacing the
                                    // degree-based list. For example, a faculty with ID "7" keeps
                                    // the ed_m options whose getCollege_id() is 7.
                                    if (objectModel.getCollege_id() == Integer.parseInt(selected_faculty)) {
                                        majors.add(objectModel);
                                    }
                                }
                            }
                        }
                    }
                    viewMajor.setVisibility(majors.size() > 0 ? View.VISIBLE : View.GONE);
                    selected_major = "";
                    txtMajor.setText("");
                } else if (v == txtMajor) {
                    selected_major = ID;
                } else if (v == txtCountry) {
                    selected_country = ID;
                }
            }
        });

        builder.show();
    }

    void openDatePicker(View v) {
        // The dialog opens on today's date. DatePicker and Calendar both count months from 0, so
        // month passes straight into Calendar.set. The yyyy-MM-dd pattern then writes January as
        // 01, and Locale.US keeps the digits in ASCII.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();

        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);

                ((TextInputEditText) v).setText("" + dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }

    /**
     * Only delegates to the superclass, since all layout setup happens in init, called from every
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
