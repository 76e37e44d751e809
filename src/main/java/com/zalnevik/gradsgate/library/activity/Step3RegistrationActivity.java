/*
 * Builds a form from the Step3Model_Base parcelable passed as "data": one text input per
 * Step3Model, with the model's id kept as the input's tag. When saving, it checks that enough
 * inputs are filled. It then turns every input into an ExtraObj3ToJson holding the id and the
 * text, serialises the list to JSON with Gson, and sends it with the session token through
 * saveStep3Data. Success opens DispatchActivity and finishes; failure shows the error in a
 * Snackbar.
 */
package com.zalnevik.gradsgate.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.model.Step2Models.ExtraObj3ToJson;
import com.zalnevik.gradsgate.library.model.Step2Models.Step3Model;
import com.zalnevik.gradsgate.library.model.Step2Models.Step3Model_Base;

import java.util.ArrayList;
import java.util.List;

public class Step3RegistrationActivity extends AppCompatActivity {
    private static final String TAG = "Step3Registration";

    LinearLayout layoutContainer;
    AppCompatTextView txtStepsToCheck;
    View mainView;
    /**
     * The "data" extra from the intent. btnSave reads steps_to_check from it as well.
     */
    private Step3Model_Base data;

    /**
     * Inputs in the order the fields arrived, filled in onCreate. The JSON list keeps the same
     * order.
     */
    private List<TextInputEditText> addExtraFieldViews = new ArrayList<>();
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step3_registration);

        setTitle(getString(R.string.register) + " - " + getString(R.string.step3));

        layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        txtStepsToCheck = (AppCompatTextView) findViewById(R.id.txtStepsToCheck);
        loadingView = findViewById(R.id.loadingView);
        mainView = findViewById(R.id.mainView);

        data = getIntent().getParcelableExtra("data");
        // When data or its fields are missing, no inputs are built and a generic error Snackbar is
        // shown.
        if (data != null && data.getFields() != null) {
            if (data.getSteps_to_check() != null)
                txtStepsToCheck.setText("Please enter at least " + data.getSteps_to_check() + " steps to check to let you verify");

            for (Step3Model model : data.getFields()) {

                // The row is inflated without a parent and then added to the container. The
                // field's name becomes the row's floating hint.
                View view = LayoutInflater.from(this).inflate(R.layout.view_steps_text, null);
                TextInputLayout textInputLayoutFieldName = (TextInputLayout) view.findViewById(R.id.inputLayoutTitle);
                TextInputEditText formEditText = (TextInputEditText) view.findViewById(R.id.txtTitle);

                textInputLayoutFieldName.setHint(model.getName());
                // btnSave casts this tag back to Integer, so each id must be an Integer.
                formEditText.setTag(model.getId());
                addExtraFieldViews.add(formEditText);
                layoutContainer.addView(view);

            }
        }else{
            Snackbar.make(mainView, "Unknown error", Snackbar.LENGTH_LONG).show();
        }
        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSave();

            }
        });
    }

    /**
     * Validates, serialises and submits the inputs. The overlay covers the screen until the
     * backend replies.
     */
    void btnSave() {
        if (data.getSteps_to_check() != null) {
            int textEmptyCount = 0;
            for (TextInputEditText item : addExtraFieldViews) {
                // Only a zero-length text counts as empty, so an input holding only spaces counts
                // as filled.
                if (item.getText().toString().isEmpty()) {
                    textEmptyCount++;
                }
            }
            // Blocks saving when fewer fields are filled than steps_to_check. Example: 5 fields
            // and steps_to_check 2 need at least 2 filled fields; a value of 0 or less disables
            // the check.
            if (data.getSteps_to_check() > 0 && addExtraFieldViews.size() - textEmptyCount < data.getSteps_to_check()) {
                Snackbar.make(mainView, "At least " + data.getSteps_to_check() + " field or fields required", Snackbar.LENGTH_LONG).show();
                return;
            }
        }

        List<ExtraObj3ToJson> extraObj3ToJsonList = new ArrayList<ExtraObj3ToJson>();
        // Every input is sent, filled or not, in display order. Example: inputs tagged 4 and 7,
        // with only the first filled, give two entries, the second with empty text.
        for (TextInputEditText item : addExtraFieldViews) {
            extraObj3ToJsonList.add(new ExtraObj3ToJson((Integer) item.getTag(), item.getText().toString()));
        }
        Gson gson = new Gson();
        String jsonData = gson.toJson(extraObj3ToJsonList);
        Log.println(android.util.Log.ERROR, "StepObj3ToJson", jsonData);

        showLoading(true);
        SessionManager userSession = new SessionManager(this);
        // The Kotlin callback expects a Unit result, which the lambda supplies as null. Success
        // replaces this screen with DispatchActivity.
        NewNetworkController.Companion.getInstance().saveStep3Data(userSession.getUserToken(), jsonData, (result, error) -> {
            showLoading(false);
            if (error == null) {
                startActivity(new Intent(this, DispatchActivity.class));
                finish();
            } else {
                Snackbar.make(mainView, error.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
            }
            return null;
        });
    }

    /**
     * Same overlay logic as the login screen: the empty click listener makes the visible overlay
     * consume taps, and INVISIBLE keeps its layout space.
     */
    private void showLoading(boolean show) {
        if (show) loadingView.setVisibility(View.VISIBLE);
        else loadingView.setVisibility(View.INVISIBLE);
        loadingView.setOnClickListener(v -> {
        });
    }
}
