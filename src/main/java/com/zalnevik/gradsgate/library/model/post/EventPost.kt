/*
 * Event variant of Post. validateObject checks that the title, place, category, all four date and
 * time parts and body are set. objectToMap flattens these into string fields, with dates as
 * yyyy-MM-dd, times as HH:mm, and the place split into address, lat and lng. Run validateObject
 * first, because formatting a null date or time fails.
 */
package com.zalnevik.gradsgate.library.model.post

import com.google.android.gms.location.places.Place
import com.zalnevik.gradsgate.library.model.option.CreateEventPostFormData

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EventPost : Post() {

    var imageFilePath: String? = null
    var title: String = ""
    var place: Place? = null
    var category: CreateEventPostFormData.Category? = null
    var startDate: Date? = null
    var startTime: Date? = null
    var endDate: Date? = null
    var endTime: Date? = null
    var body: String = ""

    /**
     * A fixed English locale keeps the formatted digits independent of the device locale; for
     * example, 9:05 pm becomes "21:05".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)

    override val postType: String
        get() = "event"

    override val postFile: File?
        get() = if (imageFilePath != null) {
            File(imageFilePath!!)
        } else null

    override fun validateObject(): Boolean {

        if (title.trim { it <= ' ' }.toString() == "") {
            return false
        }

        if (place == null) return false

        if (category == null) return false

        if (startDate == null) return false

        if (startTime == null) return false

        if (endDate == null) return false

        // The final checks: endTime must be set and body must contain a visible character.
        return if (endTime == null) false else body.trim { it <= ' ' }.toString() != ""
    }

    override fun objectToMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map["name"] = title
        // Address of the chosen place, or "" when no place is set.
        map["location"] = (place?.address ?: "").toString()
        map["body"] = body
        // Empty when there is no category or the category has no id.
        map["category_id"] = if (category != null && category!!.id != null) category!!.id!! else ""
        map["start_date"] = dateFormat.format(startDate)
        map["start_time"] = timeFormat.format(startTime)
        map["end_date"] = dateFormat.format(endDate)
        map["end_time"] = timeFormat.format(endTime)
        // With no place or no coordinates, the safe-call chain gives null, and toString turns it
        // into the text "null".
        map["lat"] = place?.latLng?.latitude.toString()
        map["lng"] = place?.latLng?.longitude.toString()
        return map
    }
}
