/*
 * Holds one CV entry parsed by Gson; two CVModel objects are equal, and hash alike, when their ids
 * match, with a null id hashing to 0.
 */
package com.zalnevik.gradsgate.library.model.cv

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CVModel : Serializable {
    /**
     * An empty image value reads back as null.
     */
    @SerializedName("image")
    var image: String? = null
        get() = if (field.equals("")) null else field

    @SerializedName("id")
    var id: String? = null

    override fun equals(other: Any?): Boolean {
        return if (other!!.javaClass == CVModel::class.java) {
            val cvModel = other as CVModel
            cvModel.id == this.id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return this.id?.hashCode()?:0
    }
}
