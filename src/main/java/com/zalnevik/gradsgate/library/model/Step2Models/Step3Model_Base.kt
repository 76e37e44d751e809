/*
 * Gson-mapped step 3 payload that is also Parcelable, so it can be passed between Android
 * components; writeToParcel and CREATOR.createFromParcel must touch the same fields in the same
 * order.
 */
package com.zalnevik.gradsgate.library.model.Step2Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcelable that carries url, steps_to_check and fields (written and read in that order).
 */
class Step3Model_Base() : Parcelable {
    @SerializedName("url")
    var url: String? = null
    @SerializedName("fields")
    var fields: List<Step3Model>? = null
    @SerializedName("steps_to_check")
    var steps_to_check: Int? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // writeValue records a type tag, so a null steps_to_check survives and readValue returns
        // null.
        parcel.writeValue(steps_to_check)
        // A null list is written as a marker and read back as null.
        parcel.writeList(fields)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Step3Model_Base> {
        override fun createFromParcel(parcel: Parcel): Step3Model_Base {
            return Step3Model_Base().apply {
                url = parcel.readString()
                steps_to_check = parcel.readValue(Int::class.java.classLoader) as Int?
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                fields = parcel.readArrayList(Step3Model::class.java.classLoader) as List<Step3Model>?
            }
        }

        override fun newArray(size: Int): Array<Step3Model_Base?> {
            return arrayOfNulls(size)
        }
    }
}
