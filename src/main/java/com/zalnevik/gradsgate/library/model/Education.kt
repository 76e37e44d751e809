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
    private var startDate: String? = null
    @SerializedName("End_Date")
    private var endDate: String? = null
    @SerializedName("time_zone")
    private var timeZone: String? = null

    /**
     * Parses startDate in the zone named by timeZone, or the device zone when it is null. An
     * unknown zone ID falls back to GMT. Returns null when the field is missing or cannot be
     * parsed.
     */
    fun getStartDate(): Date? {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        if (timeZone != null) {
            sdf.timeZone = TimeZone.getTimeZone(timeZone)
        } else {
            sdf.timeZone = TimeZone.getDefault()
        }
        return if (startDate != null) {
            var date: Date? = null
            try {
                date = sdf.parse(startDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            date
        } else
            null
    }

    /**
     * Formats with the device's default zone, not timeZone, so a date written here and read back
     * can shift a day when the two zones differ.
     */
    fun setStartDate(startDate: Date) {
        this.startDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(startDate)
    }

    /**
     * Parses endDate the same way as getStartDate: the timeZone field or the device zone, and null
     * when the field is missing or cannot be parsed.
     */
    fun getEndDate(): Date? {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        if (timeZone != null) {
            sdf.timeZone = TimeZone.getTimeZone(timeZone)
        } else {
            sdf.timeZone = TimeZone.getDefault()
        }
        return if (endDate != null) {
            var date: Date? = null
            try {
                date = sdf.parse(endDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            date
        } else
            null
    }

    /**
     * Like setStartDate, this formats in the device zone and ignores timeZone.
     */
    fun setEndDate(endDate: Date) {
        this.endDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(endDate)
    }
}
