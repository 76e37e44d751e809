// Stand-in for the old Place Picker of play-services-places (com.google.android.gms.location.places), which no registry serves; written for this app's calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

public class PlacePicker {

    /** The place from PlacePickerActivity's result: its address and coordinates. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(AutocompleteActivity.EXTRA_ADDRESS)) return null;
        LatLng latLng = data.hasExtra(AutocompleteActivity.EXTRA_LAT) ? new LatLng(
                data.getDoubleExtra(AutocompleteActivity.EXTRA_LAT, 0),
                data.getDoubleExtra(AutocompleteActivity.EXTRA_LNG, 0)) : null;
        return new Place(data.getStringExtra(AutocompleteActivity.EXTRA_ADDRESS), latLng);
    }

    public static class IntentBuilder {
        /** The plain screen needs no Play services; the exceptions stay for the callers' handling. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
