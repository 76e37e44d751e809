/*
 * Represents one message, parsed from JSON with Gson, and exposes its timestamp as a Date built
 * from stored text. Reading messageDate parses that text in the record's time_zone. Assigning it
 * rewrites the text in the device default zone.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SubMessage {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("body")
    var body: String? = null

    @SerializedName("message_date")
    private var messageDateString: String? = null

    @SerializedName("sender_id")
    var senderId: String? = null

    @SerializedName("sender_image")
    var senderImage: String? = null

    @SerializedName("is_admin")
    var isAdmin: Boolean = false

    @SerializedName("time_zone")
    private val timeZone: String? = null

    /**
     * Missing or unparsable text gives the current time, so the getter never returns null.
     */
    var messageDate: Date
        get() {
            var date: Date
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

            if(timeZone != null) {
                 formatter.timeZone = TimeZone.getTimeZone(timeZone)
            }else{
                 formatter.timeZone = TimeZone.getDefault()
            }

            date = try {
                messageDateString?.let { formatter.parse(it) } ?: Date()
            } catch (e: ParseException) {
                e.printStackTrace()
                Date()
            }

           return date

        }
        set(messageDate) {
            // This formatter has no zone set, so the written text uses the device default zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            messageDateString = formatter.format(messageDate)
        }
}
