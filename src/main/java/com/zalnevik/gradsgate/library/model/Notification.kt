/*
 * Maps a notification record from JSON through Gson field names and turns its stored date text
 * into a Date on demand. The date and its zone arrive as plain strings. notificationDate combines
 * them each time it is read, so nothing is cached.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Notification {

    @SerializedName("post_id")
    val postId: String? = null

    @SerializedName("post_type")
    val postType: String? = null

    @SerializedName("fullname")
    val fullName: String? = null

    @SerializedName("photo")
    var photo: String? = null

    @SerializedName("body")
    val body: String? = null

    @SerializedName("is_read")
    val isRead: String? = null

    @SerializedName("is_admin")
    val isAdmin: Boolean = false

    @SerializedName("sender_id")
    val senderId: String? = null

    @SerializedName("time_zone")
    private val timeZone: String? = null

    @SerializedName("notification_date")
    private val notificationDateString: String? = null

    @SerializedName("notification_message")
    val notificationMessage: String? = null

    @SerializedName("model_name")
    val modelName: String? = null

    /**
     * Recomputed on every read with a fresh formatter. A missing date string gives the current
     * time, and so does text that fails the pattern, such as text lacking the seconds part.
     */
    val notificationDate: Date
        get() {
            var date: Date
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

            if(timeZone != null) {
                // An unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT rather than
                // fail.
                formatter.timeZone = TimeZone.getTimeZone(timeZone)
            }else{
                formatter.timeZone =  TimeZone.getDefault()
            }

             date = try {
                 notificationDateString?.let { formatter.parse(it) } ?: Date()
             } catch (e: ParseException) {
                 e.printStackTrace()
                 Date()
             }

            return date
        }

}
