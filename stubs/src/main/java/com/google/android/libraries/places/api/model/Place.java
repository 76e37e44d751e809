// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no registry serves in a version this build can use; written for this app's calls.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A place chosen on the AutocompleteActivity screen. */
public class Place {

    public enum Field { LAT_LNG, ADDRESS_COMPONENTS }

    private final String name;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    public Place(String name, LatLng latLng, AddressComponents addressComponents) {
        this.name = name;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    /** Google's place id; there is no place database behind the stand-in, so always null. */
    public String getId() {
        return null;
    }

    public String getName() {
        return name;
    }

    /** null when the typed place could not be located. */
    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
