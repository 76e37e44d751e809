package com.zalnevik.gradsgate.library.model.response

import com.google.gson.annotations.SerializedName

/**
 * Answer of login, register and social register; status stays null when the key is missing.
 */
class LoginResponse {
    /**
     * Treat only true as success; a missing key leaves this null.
     */
    @SerializedName("status")
    var status: Boolean? = null
    @SerializedName("token")
    var token: String? = null
    @SerializedName("university_id")
    var universityId: String? = null
    @SerializedName("message")
    var message: String? = null
}
