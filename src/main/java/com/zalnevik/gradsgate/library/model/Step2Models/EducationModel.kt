/*
 * Gson-mapped education section: an id, its form fields as Step2Model entries, and extra fields.
 */
package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.SerializedName

class EducationModel {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("values")
    var values: List<Step2Model>? = null
    @SerializedName("extra_fields")
    var extra_fields: List<ExtraField>? = null

    /**
     * Without SerializedName, Gson matches degree_id and college_id by their field names.
     */
    var degree_id: Int? = null

    var college_id: Int? = null
}
