/*
 * Describes one major as an id and name from JSON, with toString giving the name, or an empty
 * string when it is missing, for direct display.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class Major {

    @SerializedName("major_id")
    var majorId: String? = null
        private set
    @SerializedName("major_name")
    var majorName: String? = null
        private set

    override fun toString(): String {
        return majorName ?: ""
    }

}
