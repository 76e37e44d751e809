/*
 * Holds a connect reply as Gson fills it: a status flag, numeric and text status, a message and a
 * connected flag; the setters are private, so callers only read these values.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class ConnectResponse {
    @SerializedName("status")
    var isStatus: Boolean = false
        private set
    @SerializedName("status_num")
    var statusNum: Int = 0
        private set
    @SerializedName("status_txt")
    var statusText: String? = null
        private set
    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("connected")
    var isConnected: Boolean = false
        private set


}
