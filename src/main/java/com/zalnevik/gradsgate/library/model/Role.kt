/*
 * Holds a role's ID and name as read from JSON. toString shows the name, or empty text when there
 * is none.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class Role {

    @SerializedName("role_id")
    val roleId: String? = null

    @SerializedName("role_name")
    val roleName: String? = null

    override fun toString(): String {
        return roleName ?: ""
    }
}
