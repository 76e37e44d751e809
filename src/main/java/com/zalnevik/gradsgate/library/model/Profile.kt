/*
 * Describes a member profile parsed from JSON by Gson, with nested objects for personal, social,
 * CV and connection data and lists of work, education and language entries. The nested parts are
 * inner classes, so each instance holds a reference to its enclosing Profile. PersonalInformation
 * keeps the birth date as text and converts it to a Date through a property. That property reads
 * the text in the record's own zone and writes it back as yyyy-MM-dd text.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Profile {

    @SerializedName("verified")
    var isVerified: Boolean = false

    @SerializedName("isEmailVerified")
    var isEmailVerified: Boolean = false

    @SerializedName("redirect_url")
    var redirectURL: String? = null

    /**
     * A plain Int, so a missing key leaves it at 0.
     */
    @SerializedName("complete_percent")
    var completePercent: Int = 0

    @SerializedName("connection_status")
    var connectionStatus: String? = null

    /**
     * Null when the key is absent, and then neither a connection list nor a count is available.
     */
    @SerializedName("connections")
    var connections: ConnectionsData? = null

    @SerializedName("personal_information")
    var personalInformation: PersonalInformation? = null

    @SerializedName("social_profile")
    var socialProfile: SocialProfile? = null

    @SerializedName("work_experience_information")
    var workExperienceInformation: List<WorkExperience>? = null

    @SerializedName("education_information")
    var educationInformation: List<Education>? = null

    @SerializedName("other_education_information")
    var otherEducationInformation: List<Education>? = null

    @SerializedName("lang_details")
    var langDetails: List<Language>? = null

    @SerializedName("download_cv")
    var downloadCV: DownloadCV? = null

    inner class SocialProfile {

        @SerializedName("id")
        var id: String? = null

        @SerializedName("uid")
        var uid: String? = null

        @SerializedName("instagram")
        var instagram: String? = null

        /**
         * Each entry pairs a network name with its URL, as described by SocialNetwork below.
         */
        @SerializedName("social_links")
        var socialLinks: List<SocialNetwork>? = null

        @SerializedName("university_id")
        var universityId: String? = null
    }

    inner class SocialNetwork {

        @SerializedName("socialName")
        var socialName: String? = null

        @SerializedName("url")
        var url: String? = null
    }

    inner class PersonalInformation {

        @SerializedName("profile_id")
        var profileId: String? = null

        @SerializedName("status")
        var status: String? = null

        @SerializedName("user_level")
        var userLevel: String? = null

        @SerializedName("is_demo")
        var isDemo: String? = null

        @SerializedName("is_notable")
        var isNotable: String? = null

        @SerializedName("first_name")
        var firstName: String? = null

        @SerializedName("last_name")
        var lastName: String? = null

        @SerializedName("mobile")
        var mobile: String? = null

        @SerializedName("email")
        var email: String? = null

        @SerializedName("photo")
        var photo: String? = null

        @SerializedName("cover_photo")
        var cover_photo: String? = null

        @SerializedName("gender")
        var gender: String? = null

        /**
         * Raw birth-date text as received. Only code inside PersonalInformation, such as the
         * dateOfBirth setter, may replace it.
         */
        @SerializedName("date_of_birth")
        var dateOfBirthString: String? = null
            private set

        /**
         * Zone ID used only when reading dateOfBirth. When it is unset, the device default zone is
         * used.
         */
        @SerializedName("time_zone")
        private val timeZone: String? = null

        @SerializedName("cv")
        var cv: String? = null

        @SerializedName("resume_file")
        var resume_file: String? = null

        @SerializedName("video")
        var video: String? = null

        @SerializedName("batch_of")
        var batchOf: String? = null

        @SerializedName("nationality_id")
        var nationalityId: String? = null

        @SerializedName("country_id")
        var countryId: String? = null

        @SerializedName("city_id")
        var cityId: String? = null

        @SerializedName("nationality_name")
        var nationalityName: String? = null

        @SerializedName("country_name")
        var countryName: String? = null

        @SerializedName("city_name")
        var cityName: String? = null

        @SerializedName("cover_letter")
        var coverLetter: String? = null

        @SerializedName("major_name")
        var majorName: String? = null

        /**
         * Parses dateOfBirthString with the pattern yyyy-MM-dd. A null string returns null before
         * any parsing, while text that fails the pattern is logged and yields the current time
         * instead.
         */
        var dateOfBirth: Date?
            get() {
                var date: Date?
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

                if(timeZone != null) {
                     formatter.timeZone = TimeZone.getTimeZone(timeZone)
                }else{
                     formatter.timeZone = TimeZone.getDefault()
                }

                date = try {
                    // The elvis with return leaves the getter with null when no string is stored,
                    // so the catch below only handles malformed text.
                    formatter.parse(dateOfBirthString ?: return null)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    Date()
                }

               return date

            }
            set(dateOfBirth) {
                // The setter formats in the device default zone and drops the time of day,
                // whatever time_zone holds.
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                dateOfBirthString = formatter.format(dateOfBirth)
            }
    }

    inner class DownloadCV {

        @SerializedName("status")
        var isStatus: Boolean = false

        @SerializedName("error")
        var error: String? = null
    }

    inner class ConnectionsData {

        @SerializedName("list_of_connections")
        var listOfConnections: List<Connection>? = null

        /**
         * The count arrives as text, not a number, and is kept separately from the size of
         * listOfConnections.
         */
        @SerializedName("number_of_connections")
        var numberOfConnections: String? = null
    }
}
