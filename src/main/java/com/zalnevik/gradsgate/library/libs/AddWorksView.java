/*
 * Builds the input block for one work-experience entry. init inflates the layout and hides every
 * input row and the switch. setData then walks the model's values and shows only rows whose name
 * it matches, filling in text and hint. Industry and country open a list dialog that puts the
 * chosen name in the field and keeps its id in selected_industry or selected_country, and the date
 * rows open a picker that writes yyyy-MM-dd text. Each extra field becomes an ExtraFieldsLayout
 * added to the screen and to addExtraFieldViews, and the delete button passes this view to the
 * hosting Step2RegistrationActivity.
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
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraField;
import com.zalnevik.gradsgate.library.model.Step2Models.ObjectModel;
import com.zalnevik.gradsgate.library.model.Step2Models.Step2Model;
import com.zalnevik.gradsgate.library.model.Step2Models.WorkExpModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AddWorksView extends LinearLayout {
    Context context;
    Button delete;
    TextView txtTitle;
    /**
     * Model last passed to setData; it stays null until that call.
     */
    public WorkExpModel data;

    LinearLayout viewJobTitle, viewCompanyName, viewIndustry, viewCountry, viewStartDate, viewEndDate, viewExtraFields;
    public TextInputEditText txtJobTitle, txtCompanyName,txtIndustry, txtCountry, txtStartDate, txtEndDate;
    public Switch aSwitch;
    public TextInputLayout inputLayoutJobTitle, inputLayoutCompanyName,inputLayoutIndustry, inputLayoutCountry, inputLayoutStartDate, inputLayoutEndDate;
    /**
     * Option ids picked in the industry and country dialogs. They start empty and change only on a
     * pick, so a filled-in default value leaves them empty.
     */
    public String selected_industry = "", selected_country = "";
    /**
     * One entry per extra field built by setData, in model order. Each setData call appends and
     * never clears, so calling it twice doubles both this list and the views.
     */
    public List<ExtraFieldsLayout> addExtraFieldViews = new ArrayList<>();

    /**
     * All three constructors run init, so the view has the same children whether it is built in
     * code or inflated from XML.
     */
    public AddWorksView(Context context) {
        super(context);
        init(context);
    }

    public AddWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddWorksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout's children to this view, which is why
        // the findViewById calls below find them; they must come after this line.
        inflater.inflate(R.layout.view_add_works, this);
        this.context = context;

        viewJobTitle = findViewById(R.id.viewJobTitle);
        viewCompanyName = findViewById(R.id.viewCompanyName);
        viewIndustry = findViewById(R.id.viewIndustry);
        viewCountry = findViewById(R.id.viewCountry);
        viewStartDate = findViewById(R.id.viewStartDate);
        viewEndDate = findViewById(R.id.viewEndDate);
        viewExtraFields = findViewById(R.id.viewExtraFields);
        aSwitch = findViewById(R.id.currentlySwitch);

        // Every input row starts hidden, and setData reveals only those whose value names appear
        // in the model. The extra-fields container is left visible.
        viewJobTitle.setVisibility(GONE);
        viewCompanyName.setVisibility(GONE);
        viewIndustry.setVisibility(GONE);
        viewCountry.setVisibility(GONE);
        viewStartDate.setVisibility(GONE);
        viewEndDate.setVisibility(GONE);
        aSwitch.setVisibility(GONE);

        txtTitle = findViewById(R.id.txtTitle);

        txtJobTitle = findViewById(R.id.txtJobTitle);
        txtCompanyName = findViewById(R.id.txtCompanyName);
        txtIndustry = findViewById(R.id.txtIndustry);
        txtCountry = findViewById(R.id.txtCountry);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);

        inputLayoutJobTitle = findViewById(R.id.inputLayoutJobTitle);
        inputLayoutCompanyName = findViewById(R.id.inputLayoutCompanyName);
        inputLayoutCountry = findViewById(R.id.inputLayoutCountry);
        inputLayoutIndustry = findViewById(R.id.inputLayoutIndustry);
        inputLayoutStartDate = findViewById(R.id.inputLayoutStartDate);
        inputLayoutEndDate = findViewById(R.id.inputLayoutEndDate);

        delete = findViewById(R.id.deleteWork);
        // The hosting context must be a Step2RegistrationActivity; any other context makes the
        // cast throw when delete is tapped.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Step2RegistrationActivity) context).removeNewWork(AddWorksView.this);
            }
        });
        // Checked hides the end-date row and unchecked shows it again. The switch itself is only
        // made visible when the model carries an exp_end_date value.
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewEndDate.setVisibility(GONE);
            } else {
                viewEndDate.setVisibility(VISIBLE);
            }
        });
    }
    public void setData(boolean isFirstOne, WorkExpModel data){
        this.data = data;
        // Only the first entry shows the title, and only later entries get a delete button, so the
        // first block can't be removed from here.
        if (isFirstOne)
            txtTitle.setVisibility(VISIBLE);
        else
            txtTitle.setVisibility(GONE);
        if (isFirstOne)
            delete.setVisibility(GONE);
        else
            delete.setVisibility(VISIBLE);
        // Each value is matched by name, and a name matching no branch is ignored. If two values
        // share a name, the later one overwrites the text and hint and replaces the click
        // listener.
        if (data.getValues() != null) {
            for (Step2Model value : data.getValues()) {
                // A value with a null type is skipped; later values and the extra fields are
                // still built.
                if (value.getType() == null)
                    continue;
                // Prefixing with an empty string turns a null name into the text "null", so the
                // comparison never throws. A null label shows as no hint.
                if ((""+value.getName()).equals("ex_t")){
                    // Concatenation turns a null default value into the text "null" in the field.
                    txtJobTitle.setText(""+value.getDefault_value());
                    txtJobTitle.setHint(Objects.toString(value.getLabel(), ""));
                    viewJobTitle.setVisibility(VISIBLE);
                } else if ((""+value.getName()).equals("ex_c")){
                    txtCompanyName.setText(""+value.getDefault_value());
                    txtCompanyName.setHint(Objects.toString(value.getLabel(), ""));
                    viewCompanyName.setVisibility(VISIBLE);
                } else if ((""+value.getName()).equals("ex_industry")){
                    txtIndustry.setText(""+value.getDefault_value());
                    txtIndustry.setHint(Objects.toString(value.getLabel(), ""));
                    viewIndustry.setVisibility(VISIBLE);
                    // The listener captures this loop's value, so a tap offers that entry's
                    // options as they are at click time.
                    txtIndustry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOptionDialog(txtIndustry, value.getOptions());
                        }
                    });
                } else if ((""+value.getName()).equals("ex_l")){
                    txtCountry.setText(""+value.getDefault_value());
                    txtCountry.setHint(Objects.toString(value.getLabel(), ""));
                    viewCountry.setVisibility(VISIBLE);
                    txtCountry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOptionDialog(txtCountry, value.getOptions());
                        }
                    });
                } else if ((""+value.getName()).equals("exp_start_date")){
                    // Default text is written as given and isn't parsed; only a date picked later
                    // is put into yyyy-MM-dd form.
                    txtStartDate.setText(""+value.getDefault_value());
                    txtStartDate.setHint(Objects.toString(value.getLabel(), ""));
                    viewStartDate.setVisibility(VISIBLE);
                    txtStartDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDatePicker(txtStartDate);
                        }
                    });
                } else if ((""+value.getName()).equals("exp_end_date")){
                    txtEndDate.setText(""+value.getDefault_value());
                    txtEndDate.setHint(Objects.toString(value.getLabel(), ""));
                    viewEndDate.setVisibility(VISIBLE);
                    aSwitch.setVisibility(VISIBLE);

                    txtEndDate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDatePicker(txtEndDate);
                        }
                    });
                }
            }
        }
        // Extra fields are built even when getValues is null. Each gets its type, id and options,
        // is appended below earlier ones, and is kept in addExtraFieldViews.
        if (data.getExtra_fields() != null) {
            for (ExtraField custom_field : data.getExtra_fields()) {
                ExtraFieldsLayout extraFieldsLayout = new ExtraFieldsLayout(getContext());
                extraFieldsLayout.setData(custom_field.getFieldType(), custom_field.getId(), custom_field.getFieldOptions());
                this.viewExtraFields.addView(extraFieldsLayout);
                addExtraFieldViews.add(extraFieldsLayout);
            }
        }
    }

    /**
     * A tap writes the option's name into v and, by comparing v by identity with the two fields,
     * stores its id in selected_industry or selected_country; any other view gets only the text.
     */
    void openOptionDialog(final View v, List<ObjectModel> options){
        final AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
        ArrayAdapter<ObjectModel> arrayAdapter = new ArrayAdapter<ObjectModel>(context, android.R.layout.simple_list_item_1, options);
        mDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position in options, since the adapter is built on the
                // same list.
                String id = options.get(which).getId();
                String name = options.get(which).getName();
                ((TextInputEditText)v).setText(name);
                if (v == txtIndustry) {
                    selected_industry = id;
                } else if (v == txtCountry){
                    selected_country = id;
                }
            }
        });

        mDialog.show();
    }
    /**
     * Opens a picker preset to today and writes the picked date into v as yyyy-MM-dd text; nothing
     * else in this view is updated.
     */
    void openDatePicker(View v) {
        String myFormat = "yyyy-MM-dd";
        // Fixed to Locale.US so the digits and layout of the text don't follow the device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, which is also what DatePickerDialog expects, so it passes
        // through unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // A fresh calendar keeps the current time of day, which the format drops. A month
                // index of 2 and day 5 come out as 03 and 05.
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, selectedyear);
                myCalendar.set(Calendar.MONTH, selectedmonth);
                myCalendar.set(Calendar.DAY_OF_MONTH, selectedday);
                ((TextInputEditText)v).setText(sdf.format(myCalendar.getTime()));
            }
        }, year, month, day);
        mDatePicker.show();
    }

    /**
     * Only defers to LinearLayout; no extra work happens when inflation finishes or visibility
     * changes.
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
