package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in user's session data, filled from the login response and the profile; also an
 * element of GroupsModel.users, hence Serializable. Java reads the flags as isVerified() and
 * isEmailVerified().
 */
class User : Serializable {
    /**
     * Token and ids stay null until a response or the profile fills them.
     */
    @SerializedName("token")
    var token: String? = null
    @SerializedName("university_id")
    var universityId: String? = null
    @SerializedName("user_id")
    var userId: String? = null
    @SerializedName("first_name")
    var firstName: String? = null
    @SerializedName("last_name")
    var lastName: String? = null
    @SerializedName("photo")
    var photo: String? = null
    @SerializedName("email")
    var email: String? = null
    @SerializedName("redirect_url")
    var redirectURL: String? = null
    /**
     * Non-null with a false default, so a missing key reads as not verified.
     */
    @SerializedName("verified")
    @get:JvmName("isVerified")
    var verified: Boolean = false
    /**
     * The JSON key is camelCase, unlike the other keys; renaming the property leaves it unchanged.
     */
    @SerializedName("isEmailVerified")
    @get:JvmName("isEmailVerified")
    var emailVerified: Boolean = false
}
