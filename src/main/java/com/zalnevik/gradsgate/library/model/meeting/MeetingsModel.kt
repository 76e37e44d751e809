/*
 * A Serializable meeting row read from JSON, whose identity is its id, so two rows with the same
 * id count as the same meeting in equality and hashing.
 */
package com.zalnevik.gradsgate.library.model.meeting

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MeetingsModel : Serializable {
    @SerializedName("ID")
    var id: String? = null
    @SerializedName("mentor_name")
    var mentor_name: String? = null
    @SerializedName("email")
    var email: String? = null

    /**
     * Rows of this exact class with equal ids are equal, even when both ids are null; any other
     * pairing falls back to reference identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other!!.javaClass == MeetingsModel::class.java && (other as MeetingsModel).id == id) {
            return true
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // A null id hashes to 0.
        return id?.hashCode() ?: 0
    }
}
