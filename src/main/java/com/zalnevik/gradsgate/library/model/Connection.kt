package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

/**
 * A user as listed among connections and likes; status "1" means already connected.
 */
open class Connection {
    /**
     * Every field is a nullable String that Gson leaves null when its key is absent, so readers
     * must check for null.
     */
    @SerializedName("id")
    var id: String? = null
    @SerializedName("photo")
    var photo: String? = null
    @SerializedName("fullname")
    var fullName: String? = null
    @SerializedName("batch_of")
    var batchOf: String? = null
    @SerializedName("major")
    var major: String? = null
    /**
     * Text for the connect button; the screens overwrite it with the server's answer.
     */
    @SerializedName("connection_status")
    var connectionStatus: String? = null
    /**
     * This is text; compare with "1" as a string.
     */
    @SerializedName("status")
    var status: String? = null
}
