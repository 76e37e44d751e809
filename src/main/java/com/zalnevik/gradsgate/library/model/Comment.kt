/*
 * Holds one comment as Gson reads it from JSON, with the author's profile fields alongside the
 * comment's own, and keeps the like count as a decimal string. The two counter methods parse that
 * string, change it by one and write it back, and equality compares comment IDs.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class Comment {
    @SerializedName("id")
    var commentId: String? = null
    @SerializedName("body")
    var body: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("likes_count")
    var likesCount: String? = null
    @SerializedName("user_comment_like_status")
    var isUserCommentLikeStatus: Boolean = false

    @SerializedName("owner_id")
    var ownerId: String? = null
    @SerializedName("photo")
    var photo: String? = null
    @SerializedName("fullname")
    var fullName: String? = null
    @SerializedName("gender")
    var gender: String? = null
    @SerializedName("is_admin")
    var isAdmin: Boolean = false
    @SerializedName("batch_of")
    var batchOf: String? = null
    @SerializedName("university_name")
    var universityName: String? = null
    @SerializedName("major")
    var major: String? = null
    @SerializedName("user_id")
    var userId: String? = null

    /**
     * Stores the parsed count plus one, so "5" becomes "6"; text that is not a number resets the
     * count to "1".
     */
    fun incrementLikesCunt() {
        val likes: Int
        try {
            likes = Integer.parseInt(this.likesCount!!)
        } catch (e: NumberFormatException) {
            likesCount = String.format("%d", 1)
            return
        }

        this.likesCount =
            String.format("%d", likes + 1)
    }

    /**
     * Stores the parsed count minus one with no lower bound, so "5" becomes "4" and "0" becomes
     * "-1"; text that is not a number resets the count to "0".
     */
    fun decrementLikesCunt() {
        val likes: Int
        try {
            likes = Integer.parseInt(this.likesCount!!)
        } catch (e: NumberFormatException) {
            likesCount = String.format("%d", 0)
            return
        }

        this.likesCount =
            String.format("%d", likes - 1)
    }

    override fun equals(obj: Any?): Boolean {
        return obj!!.javaClass == Comment::class.java && (obj as Comment).commentId == commentId || super.equals(
            obj
        )
    }
}
