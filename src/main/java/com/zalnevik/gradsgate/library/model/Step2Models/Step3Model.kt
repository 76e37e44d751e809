package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One step-3 text field; Serializable so Step3Model_Base can parcel its list.
 */
class Step3Model : Serializable {
    /**
     * Field types must stay Serializable for the list to be parcelled.
     */
    @SerializedName("id")
    var id: Int? = null
    @SerializedName("name")
    var name: String? = null
}
