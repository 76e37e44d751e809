/*
 * Describes one gallery item or album that Gson builds from JSON and that can be passed between
 * components through Java serialization. Identity is the id string alone, which is what equals and
 * hashCode compare.
 */
package com.zalnevik.gradsgate.library.model.gallery

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GalleryModel : Serializable {

    /**
     * An empty path is read as null, so callers only need a null check before loading an image.
     */
    @SerializedName("path")
    var path: String? = null
        get() = if (field.equals("")) null else field

    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("album_id")
    var album_id: String? = null

    @SerializedName("album_name")
    var album_name: String? = null

    @SerializedName("album_count")
    var album_count: String? = null

    /**
     * Same empty-to-null rule as path, applied to the logo URL.
     */
    @SerializedName("university_logo")
    var university_logo: String? = null
        get() = if (field.equals("")) null else field

    @SerializedName("album_image")
    var album_image: String? = null

    /**
     * Two models are equal when the other one is a GalleryModel with the same id, even when both
     * ids are null. Otherwise it falls back to identity.
     */
    override fun equals(obj: Any?): Boolean {
        return obj!!.javaClass == GalleryModel::class.java && (obj as GalleryModel).id == id || super.equals(obj)
    }

    /**
     * Hashes the id alone to match the id-based equality above.
     */
    override fun hashCode(): Int {
        return if (id != null) id.hashCode() else 0
    }
}
