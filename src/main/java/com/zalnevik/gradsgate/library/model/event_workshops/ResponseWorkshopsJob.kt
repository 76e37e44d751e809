/*
 * Gson envelope: a status flag plus the "data" list of workshops.
 */
package com.zalnevik.gradsgate.library.model.event_workshops

import com.google.gson.annotations.SerializedName

data class ResponseWorkshopsJob(
    @SerializedName("status") val status: Boolean?,
    @SerializedName("data") val workshopsJobList: List<WorkshopsJob>?
)
