/*
 * Gson target for a response whose "data" array holds CVModel entries.
 */
package com.zalnevik.gradsgate.library.model.cv

import com.google.gson.annotations.SerializedName

class CVMapper {
    @SerializedName("data")
    val data: MutableList<CVModel> = ArrayList()
}
