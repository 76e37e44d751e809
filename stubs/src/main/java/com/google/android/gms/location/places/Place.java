// Stand-in for the old Place Picker of play-services-places (com.google.android.gms.location.places), which no registry serves; written for this app's calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place chosen on the PlacePickerActivity screen. */
public class Place {
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getAddress() {
        return address;
    }

    /** null when the typed place could not be located. */
    public LatLng getLatLng() {
        return latLng;
    }
}
