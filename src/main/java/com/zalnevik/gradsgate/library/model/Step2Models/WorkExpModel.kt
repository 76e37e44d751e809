/*
 * Gson-mapped work experience section: id, form field definitions and extra fields, like
 * EducationModel without degree or college ids.
 */
package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.SerializedName

class WorkExpModel {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("values")
    var values: List<Step2Model>? = null
    @SerializedName("extra_fields")
    var extra_fields: List<ExtraField>? = null
}
