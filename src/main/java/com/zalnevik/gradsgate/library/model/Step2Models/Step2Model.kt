/*
 * Gson-mapped definition of one form field, with name, type, label, required flag, default value
 * and choice options.
 */
package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.SerializedName

class Step2Model {
    @SerializedName("name")
    var name: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("label")
    var label: String? = null
    @SerializedName("required")
    var required: Boolean? = null

    @SerializedName("default_value")
    private var defaultValue: String? = ""
    /**
     * Gson fills the private defaultValue directly; this accessor reads null as "" and its setter
     * ignores null, keeping the last non-null value.
     */
    var default_value: String?
        get() = if (defaultValue == null) "" else defaultValue
        set(defaultValue) {
            if (defaultValue != null) {
                this.defaultValue = defaultValue
            }
        }

    @SerializedName("options")
    var options: List<ObjectModel>? = null

}
