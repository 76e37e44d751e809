package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates are stored as "yyyy-MM-dd" strings for Gson and exposed as Date through the getters and
 * setters.
 */
class Education() {
    var id: String? = null
    @SerializedName("Degree_id")
    var degreeId: String? = null
    @SerializedName("degree_level_name")
    var degreeLevelName: String? = null
    @SerializedName("Major_id")
    var majorId: String? = null
    @SerializedName("major_name")
    var majorName: String? = null
    @SerializedName("university_id")
    var universityId: String? = null
    @SerializedName("university_name")
    var universityName: String? = null
    @SerializedName("country_id")
    var countryId: String? = null
    @SerializedName("country_name")
    var countryName: String? = null
    @SerializedName("college_id")
    var collegeId: String? = null
    @SerializedName("college_name")
    var collegeName: String? = null
    @SerializedName("gpa_name")
    var gpaName: String? = null
    @SerializedName("GPA")
    var gpa: String? = null
    @SerializedName("Institute")
    var institute: String? = null
    @SerializedName("still_studying")
    var isStillStudying: Boolean = false

    @SerializedName("Start_Date")
    private var startDateText: String? = null
    @SerializedName("End_Date")
    private var endDateText: String? = null
    @SerializedName("time_zone")
    private var timeZone: String? = null

    /**
     * Parses Start_Date in the zone named by timeZone, or the device zone when it is null. An
     * unknown zone ID falls back to GMT. Reads null when the field is missing or cannot be
     * parsed. Writing formats with the device's default zone, not timeZone, so a date written
     * here and read back can shift a day when the two zones differ.
     */
    var startDate: Date?
        get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        if (timeZone != null) {
            sdf.timeZone = TimeZone.getTimeZone(timeZone)
        } else {
            sdf.timeZone = TimeZone.getDefault()
        }
        return if (startDateText != null) {
            var date: Date? = null
            try {
                date = sdf.parse(startDateText)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            date
        } else
            null
        }
        set(startDate) {
            this.startDateText = startDate?.let { SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(it) }
        }

    /**
     * Parses End_Date the same way as startDate: the timeZone field or the device zone, and null
     * when the field is missing or cannot be parsed. Like startDate, writing formats in the device
     * zone and ignores timeZone.
     */
    var endDate: Date?
        get() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        if (timeZone != null) {
            sdf.timeZone = TimeZone.getTimeZone(timeZone)
        } else {
            sdf.timeZone = TimeZone.getDefault()
        }
        return if (endDateText != null) {
            var date: Date? = null
            try {
                date = sdf.parse(endDateText)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            date
        } else
            null
        }
        set(endDate) {
            this.endDateText = endDate?.let { SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(it) }
        }
}
