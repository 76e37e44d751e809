// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no registry serves in a version this build can use; written for this app's calls.
package com.google.android.libraries.places.api.model;

import java.util.List;

/** One part of an address, e.g. types ["locality"] or ["country"] (short name = ISO country code). */
public class AddressComponent {
    private final String name;
    private final String shortName;
    private final List<String> types;

    public AddressComponent(String name, String shortName, List<String> types) {
        this.name = name;
        this.shortName = shortName;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }
}
