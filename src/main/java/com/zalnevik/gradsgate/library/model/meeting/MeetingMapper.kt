/*
 * Holds the freeSlots string list that Gson reads from a meeting response.
 */
package com.zalnevik.gradsgate.library.model.meeting

import com.google.gson.annotations.SerializedName

class MeetingMapper {
    @SerializedName("freeSlots")
    val data: List<String> = ArrayList()
}
