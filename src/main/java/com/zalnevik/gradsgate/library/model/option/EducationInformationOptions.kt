/*
 * Gson holder for the education form's choices: labelled Option lists for degrees, majors,
 * universities, GPAs and countries, plus plain integer lists for years and months.
 */
package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

class EducationInformationOptions {

    @SerializedName("degrees")
    var degrees: List<Option>? = null

    /**
     * Typed as ArrayList rather than List, so callers can add to it without a cast.
     */
    @SerializedName("majors")
    var majors: ArrayList<Option>? = null

    @SerializedName("universities")
    var universities: List<Option>? = null

    @SerializedName("gpas")
    var gpas: List<Option>? = null

    @SerializedName("countries")
    var countries: List<Option>? = null

    @SerializedName("years")
    var years: List<Int>? = null

    @SerializedName("months")
    var months: List<Int>? = null

}
