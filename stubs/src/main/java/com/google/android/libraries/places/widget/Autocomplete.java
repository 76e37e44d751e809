// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no registry serves in a version this build can use; written for this app's calls.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Starts the place screen and reads its result. */
public final class Autocomplete {

    private Autocomplete() {
    }

    /** The chosen place: its name, coordinates and locality component. */
    public static Place getPlaceFromIntent(Intent data) {
        LatLng latLng = data.hasExtra(AutocompleteActivity.EXTRA_LAT) ? new LatLng(
                data.getDoubleExtra(AutocompleteActivity.EXTRA_LAT, 0),
                data.getDoubleExtra(AutocompleteActivity.EXTRA_LNG, 0)) : null;
        List<AddressComponent> components = new ArrayList<>();
        String locality = data.getStringExtra(AutocompleteActivity.EXTRA_LOCALITY);
        if (locality != null) {
            components.add(new AddressComponent(locality, locality, Collections.singletonList("locality")));
        }
        // The name is set even though Field has no NAME. The Places SDK leaves fields that were
        // not requested null.
        return new Place(data.getStringExtra(AutocompleteActivity.EXTRA_NAME), latLng,
                new AddressComponents(components));
    }

    /** The screen only ends with a place or a cancel, so an error result carries no detail. */
    public static Status getStatusFromIntent(Intent data) {
        return new Status(CommonStatusCodes.ERROR, "No place was chosen");
    }

    /**
     * The requested fields and mode do not change the plain screen (it always returns what it has);
     * the type filter sets the field's hint.
     */
    public static class IntentBuilder {
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(AutocompleteActivity.EXTRA_HINT,
                    typeFilter == TypeFilter.CITIES ? "City" : null);
        }
    }
}
