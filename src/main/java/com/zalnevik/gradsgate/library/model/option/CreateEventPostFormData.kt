package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

/**
 * Option lists for the event creation form; categoryList stays null when its key is missing.
 */
class CreateEventPostFormData {

    /**
     * Declared val, yet Gson fills it by reflection; null only when the answer lacks the
     * categories key.
     */
    @SerializedName("categories")
    val categoryList: List<Category>? = null

    /**
     * Event category; toString gives the name, or "", for plain text lists.
     */
    class Category {
        @SerializedName("id")
        var id: String? = null
        @SerializedName("name")
        var name: String? = null

        override fun toString(): String {
            return name ?: ""
        }
    }
}
