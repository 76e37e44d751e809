/*
 * Holds one feed post as Gson builds it from a JSON object, with each JSON key mapped through
 * @SerializedName. The raw date strings, image fields and video URL are private and are read
 * through accessors that turn empty values into null or parse text into Date objects using the
 * post's time_zone. The like and comment counts stay strings, and the increment and decrement
 * methods parse, adjust and reformat them in place. Reading youtubeId has a side effect: it
 * overwrites the stored post image, so postImage can change after that getter runs.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class FeedItem {
    @SerializedName("user_id")
    var userId: String? = null
    @SerializedName("user_fname")
    var userFirstName: String? = null
    @SerializedName("user_lname")
    var userLastName: String? = null
    @SerializedName("user_level")
    var userLevel: String? = null
    @SerializedName("role_name")
    var roleName: String? = null
    @SerializedName("company")
    var company: String? = null
    @SerializedName("post_body")
    var postBody: String? = null
    /**
     * Kept as text in yyyy-MM-dd HH:mm:ss form and reached only through getPostDate and
     * setPostDate.
     */
    @SerializedName("post_date")
    private var postDate: String? = null
    @SerializedName("user_image")
    var userImage: String? = null
    @SerializedName("post_id")
    var postId: String? = null
    @SerializedName("post_image")
    private var _postImage: String? = null
    @SerializedName("post_images")
    private var _postImages: Array<String>? = null
    @SerializedName("video_url")
    private var _videoUrl: String? = null
    @SerializedName("likes_count")
    var likesCount: String? = null
    @SerializedName("comments_count")
    var commentsCount: String? = null
    @SerializedName("is_admin")
    var isAdmin: Boolean = false
    @SerializedName("event_count")
    var eventCount: String? = null
    /**
     * Zone ID used when parsing the post, start and end dates; null means the device default zone,
     * and an ID TimeZone does not recognise gives GMT.
     */
    @SerializedName("time_zone")
    private var timeZone: String? = null
    @SerializedName("user_university_name")
    var userUniversityName: String? = null
    @SerializedName("post_start_date")
    var postStartDateString: String? = null
        private set
    @SerializedName("post_end_date")
    var postEndDate: String? = null
    @SerializedName("post_type")
    var postType: String? = null
    @SerializedName("email")
    var email: String? = null

    /**
     * The getter reports "0" instead of null, so a missing coordinate reads as 0; lon below does
     * the same.
     */
    @SerializedName("lat")
    var lat: String? = null
        get() = if (field == null) "0" else field
    @SerializedName("long")
    var lon: String? = null
        get() = if (field == null) "0" else field
    @SerializedName("is_company_listing")
    var isCompanyListing: Boolean = false
    @SerializedName("is_workshop_listing")
    var isWorkshopListing: Boolean = false
    @SerializedName("student_major_name")
    var studentMajorName: String? = null
    @SerializedName("user_post_like_status")
    var isUserPostLikeStatus: Boolean = false
    @SerializedName("post_location")
    var postLocation: String? = null
    @SerializedName("highlighted")
    var highlighted: String? = null
    /**
     * Read and written only through hasLink() and setHasLink().
     */
    @SerializedName("hasLink")
    private var hasLink: Boolean = false
    @SerializedName("linkTitle")
    var linkTitle: String? = null
    @SerializedName("linkDescription")
    var linkDescription: String? = null
    @SerializedName("shareLink")
    var shareLink: String? = null
    @SerializedName("linkImageUrl")
    var linkImageUrl: String? = null
    @SerializedName("job_title")
    var jobTitle: String? = null
    @SerializedName("industry_name")
    var industryName: String? = null
    @SerializedName("job_type")
    var jobType: String? = null
    @SerializedName("major_name")
    var majorName: String? = null
    @SerializedName("post_name")
    var postName: String? = null
    @SerializedName("URL")
    var url: String? = null
    @SerializedName("website")
    var website: String? = null
    @SerializedName("gender")
    var gender: String? = null
    @SerializedName("batch_of")
    var batchOf: String? = null
    /**
     * Compared against 1 by youtubeId, and any other value makes that getter return null.
     */
    @SerializedName("is_video")
    var isVideo: Int = 0
    @SerializedName("event_status_num")
    var eventStatusNum: String? = null
    @SerializedName("event_status_txt")
    var eventStatusTxt: String? = null
    @SerializedName("comments")
    var comments: ArrayList<Comment>? = null
    @SerializedName("require_resume")
    var require_resume : Boolean ? = false

    var newComment: String = ""

    fun hasLink(): Boolean {
        return hasLink
    }

    fun setHasLink(hasLink: Boolean) {
        this.hasLink = hasLink
    }

    /**
     * An empty URL is reported as null.
     */
    val videoUrl: String?
        get() = if (_videoUrl.isNullOrEmpty()) null else _videoUrl

    /**
     * Parsed from post_start_date in the post's own time_zone, or the device zone when none was
     * sent. Returns null when the field is missing or parsing fails.
     */
    val postStartDate: Date?
        get() {
            // A new SimpleDateFormat is built on each read, so no formatter is shared between
            // calls.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (this.timeZone == null) {
                dateFormat.timeZone = TimeZone.getDefault()
            } else {
                dateFormat.timeZone = TimeZone.getTimeZone(this.timeZone)
            }
            var date: Date? = null
            try {
                // A null start string skips parsing and leaves date null; text that does not fit
                // the pattern throws ParseException, which is printed and also leaves null.
                date = this.postStartDateString?.let { dateFormat.parse(it) }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date
        }

    /**
     * Same parsing as postStartDate, applied to post_end_date.
     */
    val postEndsDate: Date?
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            if (this.timeZone == null) {
                dateFormat.timeZone = TimeZone.getDefault()
            } else {
                dateFormat.timeZone = TimeZone.getTimeZone(this.timeZone)
            }
            var date: Date? = null
            try {
                date = this.postEndDate?.let { dateFormat.parse(it) }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date
        }

    // Also points the post image at the video's thumbnail when an id is found.
    val youtubeId: String?
        get() {
            // Only posts flagged as video are searched; the others return null without touching
            // the post image.
            if (isVideo == 1) {
                // The lookbehind takes the characters after "watch?v=", "/videos/" or "embed/" up
                // to the first #, & or ?, so a URL ending in watch?v=abc&t=5 yields abc.
                val regex = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"
                val compiledPattern = Pattern.compile(regex)
                val matcher = compiledPattern.matcher(_videoUrl)

                if (matcher.find()) {
                    // Replaces any stored post image with a thumbnail address built from the
                    // matched id.
                    _postImage = "http://img.youtube.com/vi/" + matcher.group(0) + "/mqdefault.jpg"
                    return matcher.group(0)
                } else {
                    return null
                }
            } else {
                return null
            }

        }

    var postImage: String?
        get() {
            // Null stays null, an empty string becomes null, and any other text is returned as
            // stored.
            return if (_postImage == null || !_postImage!!.equals("", ignoreCase = true)) _postImage else null
        }
        set(value) {
            _postImage = value
        }

    fun getPostImages(): Array<String>? {
        // An empty array is reported as null, so callers handle only one case for no images.
        return if (_postImages != null && _postImages!!.size == 0) null else _postImages
    }

    fun setPostImages(postImages: Array<String>?) {
        this._postImages = postImages
    }

    /**
     * Parses post_date in the post's zone, and returns the current time when the text does not fit
     * the pattern.
     */
    fun getPostDate(): Date {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        if (this.timeZone == null) {
            dateFormat.timeZone = TimeZone.getDefault()
        } else {
            dateFormat.timeZone = TimeZone.getTimeZone(this.timeZone)
        }
        var date: Date
        try {
            date = dateFormat.parse(postDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            date = Date()
        }

        return date
    }

    fun setPostDate(postDate: Date) {
        // Formats in the device default zone because this formatter gets no time zone, while
        // getPostDate parses in time_zone when that is set.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        this.postDate = dateFormat.format(postDate)
    }

    fun setPostStartDate(postStartDate: String) {
        this.postStartDateString = postStartDate
    }

    /**
     * Unparseable text counts as 0, so "12" becomes "13" and "abc" becomes "1".
     */
    fun incrementLikesCunt() {
        var postCount = 0
        try {
            postCount = Integer.parseInt(likesCount!!)
        } catch (e: NumberFormatException) {
        }
        likesCount = String.format("%d", ++postCount)
    }

    fun decrementLikesCunt() {
        // Starting at 1 makes unparseable text come out as "0"; "12" becomes "11", and "0" becomes
        // "-1".
        var postCount = 1
        try {
            postCount = Integer.parseInt(likesCount!!)
        } catch (e: NumberFormatException) {
        }
        likesCount = String.format("%d", --postCount)
    }

    /**
     * Same rule as incrementLikesCunt, applied to commentsCount.
     */
    fun incrementCommentsCunt() {
        var postCount = 0
        try {
            postCount = Integer.parseInt(commentsCount!!)
        } catch (e: NumberFormatException) {
        }
        commentsCount = String.format("%d", ++postCount)
    }

    /**
     * Same rule as decrementLikesCunt, applied to commentsCount.
     */
    fun decrementCommentsCunt() {
        var postCount = 1
        try {
            postCount = Integer.parseInt(commentsCount!!)
        } catch (e: NumberFormatException) {
        }
        commentsCount = String.format("%d", --postCount)
    }

    /**
     * Two FeedItem objects are equal when their postId values match, including when both are null;
     * otherwise the check falls back to identity.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj!!.javaClass == FeedItem::class.java && (obj as FeedItem).postId == postId) true else super.equals(obj)
    }
}
