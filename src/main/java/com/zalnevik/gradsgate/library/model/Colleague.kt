package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

/**
 * A suggested or searched alumnus; connectionStatusNum "1" means already connected.
 */
class Colleague : Connection() {
    /**
     * This is kept as text, so compare it with the string "1", not a number.
     */
    @SerializedName("connection_status_num")
    var connectionStatusNum: String? = null
}
