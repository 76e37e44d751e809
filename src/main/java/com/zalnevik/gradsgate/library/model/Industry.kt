/*
 * Describes one industry as an id and name from JSON, with toString giving the name, or an empty
 * string when it is missing, so it can be shown directly as text.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class Industry {

    @SerializedName("industry_id")
    var industryId: String? = null
        private set
    @SerializedName("industry_name")
    var industryName: String? = null
        private set

    override fun toString(): String {
        return industryName ?: ""
    }

}
