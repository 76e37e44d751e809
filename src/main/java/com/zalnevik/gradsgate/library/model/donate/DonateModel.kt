/*
 * Serializable Gson model of one donation campaign; every field is a nullable string, so target,
 * AmountsReached and donorsCount arrive as text rather than numbers.
 */
package com.zalnevik.gradsgate.library.model.donate

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DonateModel : Serializable {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("created_by")
    var created_by: String? = null
    @SerializedName("description")
    var description: String? = null
    /**
     * Empty strings read back as null here and for cover_image below.
     */
    @SerializedName("image")
    var image: String? = null
        get() = if (field.equals("")) null else field
    @SerializedName("cover_image")
    var cover_image: String? = null
        get() = if (field.equals("")) null else field
    @SerializedName("target")
    var target: String? = null
    @SerializedName("AmountsReached")
    var AmountsReached: String? = null
    @SerializedName("donorsCount")
    var donorsCount: String? = null
    @SerializedName("created_at")
    var created_at: String? = null

    /**
     * Two DonateModel objects match when their ids match, two null ids included; other types fall
     * back to identity.
     */
    override fun equals(other: Any?): Boolean {
        return if (other!!.javaClass == DonateModel::class.java) {
            val donateModel = other as DonateModel
            donateModel.id == this.id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return this.id?.hashCode()?:0
    }
}
