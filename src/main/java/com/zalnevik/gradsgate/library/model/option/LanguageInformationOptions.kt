/*
 * Gson holder for the language form's choices, read from the langs and prof_levels keys.
 */
package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

class LanguageInformationOptions {

    @SerializedName("langs")
    var languages: List<Option>? = null

    @SerializedName("prof_levels")
    var profLevels: List<Option>? = null

}
