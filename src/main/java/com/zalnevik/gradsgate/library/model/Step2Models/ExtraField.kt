/*
 * Gson-mapped description of one extra form field: its id, type, owning university, location and
 * options.
 */
package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExtraField {

    @Expose
    @SerializedName("id")
    var id: String? = null
    @Expose
    @SerializedName("field_type")
    var fieldType: String? = null
    @Expose
    @SerializedName("university_id")
    var universityId: String? = null
    @Expose
    @SerializedName("field_location")
    var fieldLocation: String? = null
    /**
     * Nested object holding the field's selectable values, labels and required flag.
     */
    @Expose
    @SerializedName("field_options")
    var fieldOptions: FieldOptions? = null

}
