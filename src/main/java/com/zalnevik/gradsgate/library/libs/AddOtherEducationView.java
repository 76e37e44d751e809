/*
 * Builds one other-education entry of the registration form as a LinearLayout and reveals only the
 * rows named in the server data. init inflates the layout, hides every field row, and wires delete
 * to the hosting activity. setData then fills texts and hints from an EducationModel and adds an
 * ExtraFieldsLayout for each extra field. Only the two date rows get a picker, through
 * openDatePicker; the institution, degree, major and location rows get no click handler here.
 * Unlike AddEducationView, there is no option filtering, no stored selection IDs and no end-date
 * switch.
 */
package com.zalnevik.gradsgate.library.libs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class AddOtherEducationView extends LinearLayout {

    /**
     * Used for the date dialogs and cast to Step2RegistrationActivity by the delete handler. The
     * view must be created with that activity as its context, or a click on delete throws
     * ClassCastException.
     */
    Context context;
    public EducationModel data;

    TextView txtTitle;
    public TextInputLayout inputLayoutInstitutionLevel, inputLayoutDegreeLevel, inputLayoutMajor, inputLayoutCountry, inputLayoutStartDate, inputLayoutEndDate;
    public TextInputEditText txtInstitutionLevel, txtDegreeLevel, txtMajor;
    public TextInputEditText txtCountry, txtStartDate, txtEndDate;
    LinearLayout viewInstitutionLevel, viewDegreeLevel, viewMajor;
    LinearLayout viewCountry, viewStartDate, viewEndDate, viewExtraFields;

    Button delete;
    /**
     * Read only when setting up the other_major row, which shows only if this list has entries.
     */
    List<ObjectModel> majors = new ArrayList<>();

    /**
     * Holds one entry per extra field built by setData, in the order of the model's extra field
     * list.
     */
    public List<ExtraFieldsLayout> addExtraFieldViews = new ArrayList<>();


    public AddOtherEducationView(Context context) {
        super(context);
        init(context);
    }

    public AddOtherEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddOtherEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the IDs below are looked up among its own children.
        inflater.inflate(R.layout.view_add_other_education, this);

        viewInstitutionLevel = (LinearLayout) findViewById(R.id.viewInstitutionLevel);
        viewDegreeLevel = (LinearLayout) findViewById(R.id.viewDegreeLevel);
        viewMajor = (LinearLayout) findViewById(R.id.viewMajor);
        viewCountry = (LinearLayout) findViewById(R.id.viewCountry);
        viewStartDate = (LinearLayout) findViewById(R.id.viewStartDate);
        viewEndDate = (LinearLayout) findViewById(R.id.viewEndDate);
        viewExtraFields = (LinearLayout) findViewById(R.id.viewExtraFields);

        // Every row starts hidden, and setData reveals only the rows whose name appears in the
        // model.
        viewInstitutionLevel.setVisibility(View.GONE);
        viewDegreeLevel.setVisibility(View.GONE);
        viewMajor.setVisibility(View.GONE);
        viewCountry.setVisibility(View.GONE);
        viewStartDate.setVisibility(View.GONE);
        viewEndDate.setVisibility(View.GONE);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtInstitutionLevel = (TextInputEditText) findViewById(R.id.txtInstitutionLevel);
        txtDegreeLevel = (TextInputEditText) findViewById(R.id.txtDegreeLevel);
        txtMajor = (TextInputEditText) findViewById(R.id.txtMajor);
        txtCountry = (TextInputEditText) findViewById(R.id.txtCountry);
        txtStartDate = (TextInputEditText) findViewById(R.id.txtStartDate);
        txtEndDate = (TextInputEditText) findViewById(R.id.txtEndDate);

        inputLayoutInstitutionLevel = (TextInputLayout) findViewById(R.id.inputLayoutInstitutionLevel);
        inputLayoutDegreeLevel = (TextInputLayout) findViewById(R.id.inputLayoutDegreeLevel);
        inputLayoutMajor = (TextInputLayout) findViewById(R.id.inputLayoutMajor);
        inputLayoutCountry = (TextInputLayout) findViewById(R.id.inputLayoutCountry);
        inputLayoutStartDate = (TextInputLayout) findViewById(R.id.inputLayoutStartDate);
        inputLayoutEndDate = (TextInputLayout) findViewById(R.id.inputLayoutEndDate);

        delete = (Button) findViewById(R.id.deleteEdu);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this education entry from the form
                ((Step2RegistrationActivity) context).removeNewOtherEdu(AddOtherEducationView.this);
            }
        });

    }


    /**
     * Fills the entry from data. isFirstOne hides the delete button and decides whether the title
     * shows. Each matching value sets its row's text and hint, and a null label gives an empty
     * hint through Objects.toString.
     */
    public void setData(boolean isFirstOne, EducationModel data) {

        this.data = data;

        delete.setVisibility(isFirstOne ? View.GONE : View.VISIBLE);

        if (data.getValues() != null) {
            for (Step2Model value : data.getValues()) {

                // A value with a null type is skipped; the extra fields are still added.
                if (value.getType() == null) {
                    continue;
                }

                // The title is set inside the loop, so with no values it keeps the layout's
                // default visibility.
                if (isFirstOne) {
                    // This is set again for each value with a non-null type, and the result is the
                    // same every time for a given isFirstOne.
                    txtTitle.setVisibility(View.VISIBLE);
                } else {
                    txtTitle.setVisibility(View.GONE);
                }
                // Names are compared as "" + name, so a null name becomes "null" and matches no
                // key instead of throwing.
                if (("" + value.getName()).equals("other_institution")) {
                    txtInstitutionLevel.setText("" + value.getDefault_value());
                    txtInstitutionLevel.setHint(Objects.toString(value.getLabel(), ""));
                    viewInstitutionLevel.setVisibility(View.VISIBLE);
                } else

                if (("" + value.getName()).equals("other_degree")) {
                    txtDegreeLevel.setText("" + value.getDefault_value());
                    txtDegreeLevel.setHint(Objects.toString(value.getLabel(), ""));
                    viewDegreeLevel.setVisibility(View.VISIBLE);
                } else

                if (("" + value.getName()).equals("other_major")) {
                    txtMajor.setText("" + value.getDefault_value());
                    txtMajor.setHint(Objects.toString(value.getLabel(), ""));
                    // This row stays hidden while majors is empty, even though its text and hint
                    // are set.
                    viewMajor.setVisibility(majors.size() > 0 ? View.VISIBLE : View.GONE);
                } else

                if (("" + value.getName()).equals("other_location")) {
                    txtCountry.setText("" + value.getDefault_value());
                    txtCountry.setHint(Objects.toString(value.getLabel(), ""));
                    viewCountry.setVisibility(View.VISIBLE);
                } else

                if (("" + value.getName()).equals("other_start_date")) {
                    txtStartDate.setText("" + value.getDefault_value());
                    txtStartDate.setHint(Objects.toString(value.getLabel(), ""));
                    viewStartDate.setVisibility(View.VISIBLE);
                    // The picker writes the chosen date back into this same field.
                    txtStartDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDatePicker(txtStartDate);
                        }
                    });
                } else

                if (("" + value.getName()).equals("other_end_date")) {
                    txtEndDate.setText("" + value.getDefault_value());
                    txtEndDate.setHint(Objects.toString(value.getLabel(), ""));
                    viewEndDate.setVisibility(View.VISIBLE);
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


    void openDatePicker(View v) {
        // The dialog opens on today's date. DatePicker and Calendar both count months from 0, so
        // month passes straight into Calendar.set. The yyyy-MM-dd pattern writes January as 01,
        // and Locale.US keeps the digits in ASCII.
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
