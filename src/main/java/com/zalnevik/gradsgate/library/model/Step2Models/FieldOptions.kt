/*
 * Gson-mapped options of an ExtraField: the choices, one labels string and a required flag.
 */
package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FieldOptions {

    @Expose
    @SerializedName("values")
    var values: List<ObjectModel>? = null
    @Expose
    @SerializedName("labels")
    var labels: String? = null
    /**
     * Nullable, so an absent key leaves it null rather than false.
     */
    @Expose
    @SerializedName("required")
    var required: Boolean? = null

}
