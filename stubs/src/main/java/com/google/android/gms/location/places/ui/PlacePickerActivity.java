// Stand-in for the old Place Picker of play-services-places (com.google.android.gms.location.places), which no registry serves; written for this app's calls.
package com.google.android.gms.location.places.ui;

import com.google.android.libraries.places.widget.AutocompleteActivity;

/** The same plain place screen as the (stand-in) Places Autocomplete one. */
public class PlacePickerActivity extends AutocompleteActivity {
}
