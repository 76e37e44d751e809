/*
 * Represents one message as Gson reads it: sender and receiver names, ids and images, the body
 * text, reply and conversation ids, and a date kept as a raw string. Besides its own body, a
 * Message can carry a nested list of SubMessage items under the messages key, and every field
 * stays null when its key is absent.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class Message {

    @SerializedName("id")
    var id: String? = null
    @SerializedName("sender_name")
    var senderName: String? = null
    @SerializedName("receiver_name")
    var receiverName: String? = null
    @SerializedName("sender_image")
    var senderImage: String? = null
    @SerializedName("sender_id")
    var senderId: String? = null
    @SerializedName("receiver_id")
    var receiverId: String? = null
    @SerializedName("receiver_image")
    var receiverImage: String? = null
    @SerializedName("body")
    var body: String? = null
    @SerializedName("reply_id")
    var replyId: String? = null
    @SerializedName("conversation_id")
    var conversationId: String? = null
    @SerializedName("message_date")
    var messageDate: String? = null

    @SerializedName("messages")
    var messages: List<SubMessage>? = null

}
