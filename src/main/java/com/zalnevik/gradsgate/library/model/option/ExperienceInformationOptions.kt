/*
 * Gson holder for the experience form's choices: Option lists of industries and countries and
 * integer year and month lists, each null until the response supplies it.
 */
package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

class ExperienceInformationOptions {

    @SerializedName("industries")
    var industries: List<Option>? = null

    @SerializedName("countries")
    var countries: List<Option>? = null

    @SerializedName("years")
    var years: List<Int>? = null

    @SerializedName("months")
    var months: List<Int>? = null

}
