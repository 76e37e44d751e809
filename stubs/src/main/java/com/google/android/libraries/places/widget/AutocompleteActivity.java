// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no registry serves in a version this build can use; written for this app's calls.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A plain place screen: the user types a place (name or address) and its coordinates as
 * "latitude, longitude", as a pick on a map gives them, and taps OK. The result Intent carries the
 * typed place as name, address and locality, and the coordinates. An empty place or unreadable
 * coordinates keep the screen open with an error on the field. Back = RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {

    /**
     * This screen never returns this code. The SDK's screen returns it when the place lookup
     * fails.
     */
    public static final int RESULT_ERROR = 2;
    static final String EXTRA_HINT = "places.hint";
    static final String EXTRA_NAME = "places.name";
    public static final String EXTRA_ADDRESS = "places.address";
    public static final String EXTRA_LAT = "places.lat";
    public static final String EXTRA_LNG = "places.lng";
    static final String EXTRA_LOCALITY = "places.locality";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        final EditText placeEditText = new EditText(this);
        placeEditText.setSingleLine(true);
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        placeEditText.setHint(hint != null ? hint : "Place name or address");
        final EditText coordinatesEditText = new EditText(this);
        coordinatesEditText.setSingleLine(true);
        coordinatesEditText.setHint("Latitude, longitude");
        final Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        layout.addView(placeEditText);
        layout.addView(coordinatesEditText);
        layout.addView(okButton);
        setContentView(layout);

        okButton.setOnClickListener(v -> {
            String text = placeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                placeEditText.setError("Enter a place");
                return;
            }
            String[] parts = coordinatesEditText.getText().toString().split(",");
            double lat, lng;
            try {
                if (parts.length != 2) throw new NumberFormatException();
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (NumberFormatException e) {
                coordinatesEditText.setError("Enter the coordinates as latitude, longitude");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, text).putExtra(EXTRA_ADDRESS, text)
                    .putExtra(EXTRA_LOCALITY, text).putExtra(EXTRA_LAT, lat).putExtra(EXTRA_LNG, lng));
            finish();
        });
    }
}
