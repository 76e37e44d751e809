/*
 * Top-level wrapper that Gson fills with the list of Message objects under the messages key.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class MessageResponse {

    @SerializedName("messages")
    val messages: List<Message>? = null

}
