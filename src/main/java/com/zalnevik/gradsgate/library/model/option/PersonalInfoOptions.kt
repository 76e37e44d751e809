/*
 * Gson holder for the personal info form's choices, where cities is the only list that never reads
 * as null.
 */
package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

class PersonalInfoOptions {

    @SerializedName("countries")
    var countries: List<Option>? = null

    @SerializedName("genders")
    var genders: List<Option>? = null

    @SerializedName("nationality")
    var nationality: List<Option>? = null

    @SerializedName("cities")
    var cities: ArrayList<Option>? = null
        get() {
            // Gson writes the field directly, so a missing key leaves null; the first read
            // replaces it with an empty list that later reads return.
            if (field == null) {
                field = ArrayList()
            }
            return field
        }

}
