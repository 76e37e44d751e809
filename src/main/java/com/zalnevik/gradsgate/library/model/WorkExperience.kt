/*
 * Gson-mapped work experience entry that keeps start and end dates as raw strings and exposes them
 * as Date through getters that parse with the entry's time zone. Setters write the strings back in
 * a longer date-time pattern.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WorkExperience {

    @SerializedName("ID")
    var id: String? = null
    @SerializedName("company_name")
    var companyName: String? = null
    @SerializedName("start_date")
    private var startDateString: String? = null
    var startDate: Date?
        get() {
            // Parses only yyyy-MM-dd, in time_zone when given, otherwise the default zone; an
            // unknown zone id yields GMT. parse ignores trailing text, so a value written by the
            // setter, e.g. "2020-05-01 10:00:00", reads back as 2020-05-01 at midnight.
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            if (timeZone != null) {
                dateFormatter.timeZone = TimeZone.getTimeZone(timeZone)
            } else {
                dateFormatter.timeZone = TimeZone.getDefault()
            }
            if (startDateString == null)
                return null
            try {
                return dateFormatter.parse(startDateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Reached only after a ParseException: an unparseable string becomes the current time
            // rather than null.
            return Date()
        }
        set(startDate) {
            // Formats in the formatter's default zone, not time_zone; a null argument throws at
            // the !!.
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            startDateString = dateFormatter.format(startDate!!)
        }
    @SerializedName("end_date")
    private var endDateString: String? = null
    /**
     * Read by both date getters; Gson fills it from the time_zone key.
     */
    @SerializedName("time_zone")
    private var timeZone: String? = null
    var endDate: Date?
        get() {
            // Same parsing rules and current-time fallback as startDate.
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            if (timeZone != null) {
                dateFormatter.timeZone = TimeZone.getTimeZone(timeZone)
            } else {
                dateFormatter.timeZone = TimeZone.getDefault()
            }
            if (endDateString == null)
                return null
            try {
                return dateFormatter.parse(endDateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return Date()
        }
        set(endDate) {
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            endDateString = dateFormatter.format(endDate!!)
        }
    @SerializedName("stillwork")
    var stillWork: String? = null
    @SerializedName("location_name")
    var locationName: String? = null
    @SerializedName("industry_name")
    var industryName: String? = null
    @SerializedName("loc_id")
    var locId: String? = null
    @SerializedName("ind_id")
    var indId: String? = null
    @SerializedName("job_title")
    var jobTitle: String? = null

}
