/*
 * Shows one extra form field that is either free text or a pick-from-list, chosen by the type
 * string given to setData. init inflates the layout and hides both rows. setData records the id
 * and type, reads the required flag and labels from the options, and reveals the matching row,
 * storing list options and wiring a dialog for list fields. A pick builds selectedValue from the
 * field id and the option id. getValue returns that pick or a new object from typed text, and
 * setError marks whichever input the type selects.
 */
package com.zalnevik.gradsgate.library.libs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraObj2ToJson;
import com.zalnevik.gradsgate.library.model.Step2Models.FieldOptions;
import com.zalnevik.gradsgate.library.model.Step2Models.ObjectModel;

import java.util.ArrayList;
import java.util.List;

public class ExtraFieldsLayout extends LinearLayout {
    Context context;

    LinearLayout viewLabel, viewDropDown;
    public TextInputEditText txtLbValue, txtDropDown;

    public TextInputLayout inputLayoutLbValue, inputLayoutDropDown;
    /**
     * Set only by a pick in the list dialog; stays null for text fields and for list fields until
     * a choice is made.
     */
    public ExtraObj2ToJson selectedValue = null;
    List<ObjectModel> marrDataDropDown = new ArrayList<>();
    /**
     * Taken from the options' required flag when that flag is non-null; stays false otherwise.
     */
    public boolean isRequired = false;
    /**
     * Starts empty, so getValue and setError called before setData take the list branch, and
     * getValue then returns null.
     */
    private String type = "";
    private String fieldId ="";

    public ExtraFieldsLayout(Context context) {
        super(context);
        init(context);
    }

    public ExtraFieldsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtraFieldsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.layout_extra_field, this);

        viewLabel = findViewById(R.id.viewLabel);
        viewDropDown = findViewById(R.id.viewDropDown);
        inputLayoutLbValue = findViewById(R.id.inputLayoutLbValue);
        inputLayoutDropDown = findViewById(R.id.inputLayoutDropDown);

        txtLbValue = findViewById(R.id.txtLbValue);
        txtDropDown = findViewById(R.id.txtDropDown);

        viewLabel.setVisibility(GONE);
        viewDropDown.setVisibility(GONE);
    }

    /**
     * type and id are stored even when obj2f is null, but then no row is shown. Any type other
     * than "text" is treated as a list.
     */
    public void setData(String ftype, String id, FieldOptions obj2f) {
        this.fieldId = id;
        this.type = ftype;
        if (obj2f != null) {
            if (obj2f.getRequired() != null) {
                isRequired = obj2f.getRequired();
            }
            if (ftype.equals("text")){
                viewLabel.setVisibility(VISIBLE);
                txtLbValue.setHint(""+obj2f.getLabels());
            } else {
                viewDropDown.setVisibility(VISIBLE);
                txtDropDown.setHint(""+obj2f.getLabels());
                if (obj2f.getValues() != null) {
                    // Clearing first makes a repeated setData replace the options rather than add
                    // to them. Each option's name is overwritten with its text, which changes the
                    // passed-in objects too.
                    marrDataDropDown.clear();
                    for ( ObjectModel model: obj2f.getValues()){
                        model.setName(model.getText());
                        marrDataDropDown.add(model);
                    }
                    // The listener is set only when values exist, so a list field without values
                    // opens no dialog.
                    txtDropDown.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openOptionDialog(txtDropDown, marrDataDropDown);
                        }
                    });
                }
            }
        }
    }
    /**
     * For text, empty input returns null while whitespace such as a single space is returned as
     * typed; for lists the stored pick is returned.
     */
    public ExtraObj2ToJson getValue(){
        if (type.equals("text")){
            if (TextUtils.isEmpty(txtLbValue.getText()))
                return null;
            return new ExtraObj2ToJson(fieldId, ""+txtLbValue.getText().toString());
        } else {
            return selectedValue;
        }
    }
    /**
     * A one-space message turns on the error state with no readable text, and null clears it; type
     * decides which input is marked.
     */
    public void setError(boolean active) {
        if (type.equals("text")) {
            if (active)
                inputLayoutLbValue.setError(" ");
            else
                inputLayoutLbValue.setError(null);
        } else {
            if (active)
                inputLayoutDropDown.setError(" ");
            else
                inputLayoutDropDown.setError(null);
        }
    }

    void openOptionDialog(final View v, List<ObjectModel> options){
        final AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
        ArrayAdapter<ObjectModel> arrayAdapter = new ArrayAdapter<ObjectModel>(context, android.R.layout.simple_list_item_1, options);

        mDialog.setAdapter(arrayAdapter, (dialog, which) -> {
            String id = options.get(which).getId();
            String name = options.get(which).getText();
            ((TextInputEditText)v).setText(name);
            // Each pick replaces the earlier one. The shown text comes from getText and the stored
            // value from the option id.
            selectedValue = new ExtraObj2ToJson(fieldId, id);
        });

        mDialog.show();
    }

    /**
     * Only defers to LinearLayout.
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
