package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.SerializedName

/**
 * Plain status and message answer, as sent by iam-verification.
 */
class General_Base {
    @SerializedName("status")
    var status: Boolean? = null
    @SerializedName("message")
    var message: String? = null
}
