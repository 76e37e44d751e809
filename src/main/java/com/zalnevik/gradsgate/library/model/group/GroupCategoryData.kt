package com.zalnevik.gradsgate.library.model.group

import com.google.gson.annotations.SerializedName

/**
 * Group categories for the group creation form; categoryList stays null when its key is missing.
 */
class GroupCategoryData {

    /**
     * Gson sets this val by reflection despite the initializer, so null means only that the key
     * was absent.
     */
    @SerializedName("categories")
    val categoryList: List<Category>? = null

    /**
     * Group category; toString gives the name, or "", for plain text lists.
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
