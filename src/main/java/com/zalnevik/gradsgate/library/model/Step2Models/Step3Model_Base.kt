package com.zalnevik.gradsgate.library.model.Step2Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcelable that carries none of its fields; a parceled copy comes back with url, fields and
 * steps_to_check all null.
 */
class Step3Model_Base() : Parcelable {
    @SerializedName("url")
    var url: String? = null
    @SerializedName("fields")
    var fields: List<Step3Model>? = null
    @SerializedName("steps_to_check")
    var steps_to_check: Int? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes a single placeholder int that createFromParcel reads back, keeping both sides in
        // step.
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Companion named CREATOR, as Parcelable requires for Android to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Step3Model_Base> {
        override fun createFromParcel(parcel: Parcel): Step3Model_Base {
            parcel.readInt()
            return Step3Model_Base()
        }

        override fun newArray(size: Int): Array<Step3Model_Base?> {
            return arrayOfNulls(size)
        }
    }
}
