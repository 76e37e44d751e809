/*
 * Describes one role as an id and name from JSON, with toString giving the name, or an empty
 * string when it is missing, for direct display.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class Job {

    @SerializedName("role_id")
    var roleId: String? = null
        private set
    @SerializedName("role_name")
    var roleName: String? = null
        private set

    override fun toString(): String {
        return roleName ?: ""
    }

}
