// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no registry serves in a version this build can use; written for this app's calls.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A plain place screen: the user types a place (name or address) and taps OK. The text is looked
 * up with the platform Geocoder (when it has a backend) for coordinates, address, locality and
 * country; the result Intent carries what was found, at least the typed text as name, address
 * and locality. Back = RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;
    static final String EXTRA_HINT = "places.hint";
    static final String EXTRA_NAME = "places.name";
    public static final String EXTRA_ADDRESS = "places.address";
    public static final String EXTRA_LAT = "places.lat";
    public static final String EXTRA_LNG = "places.lng";
    static final String EXTRA_LOCALITY = "places.locality";
    static final String EXTRA_COUNTRY = "places.country";
    static final String EXTRA_COUNTRY_CODE = "places.country_code";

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
        final Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        layout.addView(placeEditText);
        layout.addView(okButton);
        setContentView(layout);

        okButton.setOnClickListener(v -> {
            final String text = placeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                placeEditText.setError("Enter a place");
                return;
            }
            okButton.setEnabled(false);
            // The Geocoder blocks on the network, so the lookup runs off the main thread.
            new Thread(() -> {
                Intent result = lookUp(text);
                runOnUiThread(() -> {
                    setResult(RESULT_OK, result);
                    finish();
                });
            }).start();
        });
    }

    private Intent lookUp(String text) {
        Intent result = new Intent().putExtra(EXTRA_NAME, text).putExtra(EXTRA_ADDRESS, text)
                .putExtra(EXTRA_LOCALITY, text);
        try {
            List<Address> found = Geocoder.isPresent()
                    ? new Geocoder(this).getFromLocationName(text, 1) : null;
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                if (address.hasLatitude() && address.hasLongitude()) {
                    result.putExtra(EXTRA_LAT, address.getLatitude()).putExtra(EXTRA_LNG, address.getLongitude());
                }
                result.putExtra(EXTRA_COUNTRY, address.getCountryName())
                        .putExtra(EXTRA_COUNTRY_CODE, address.getCountryCode());
                if (address.getAddressLine(0) != null) result.putExtra(EXTRA_ADDRESS, address.getAddressLine(0));
                if (address.getLocality() != null) result.putExtra(EXTRA_LOCALITY, address.getLocality());
            }
        } catch (Exception e) {
            // No lookup service or no answer: the typed text alone is returned.
        }
        return result;
    }
}
