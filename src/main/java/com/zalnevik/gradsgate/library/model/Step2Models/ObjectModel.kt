package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.SerializedName

/**
 * One choice of a step-2 drop-down; toString gives the name, or "", for ArrayAdapter rows.
 * degree_id and college_id tie faculties and majors to their parents; they stay 0 when absent.
 */
class ObjectModel {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("text")
    var text: String? = null
    /**
     * id is a String while these parent ids are Int, so one side must be converted before matching
     * children to parents.
     */
    @SerializedName("degree_id")
    var degree_id: Int = 0
    @SerializedName("college_id")
    var college_id: Int = 0

    override fun toString(): String {
        return name ?: ""
    }
}
