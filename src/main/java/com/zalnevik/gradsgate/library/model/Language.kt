/*
 * Holds one language entry that pairs a language id and name with a proficiency id and name, all
 * kept as strings from JSON and freely settable.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class Language {

    @SerializedName("id")
    var id: String? = null
    @SerializedName("lang_id")
    var langId: String? = null
    @SerializedName("lang_name")
    var langName: String? = null
    @SerializedName("prof_id")
    var profId: String? = null
    @SerializedName("prof_name")
    var profName: String? = null

}
