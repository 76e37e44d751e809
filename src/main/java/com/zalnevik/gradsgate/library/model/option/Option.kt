package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

/**
 * Generic id/name choice for pickers; toString gives the name, or "", for ArrayAdapter rows.
 * isSelected is local multi-select state and is not part of the JSON.
 */
class Option {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("name")
    var name: String? = null
    @Transient
    var isSelected: Boolean = false

    override fun toString(): String {
        return name ?: ""
    }
}
