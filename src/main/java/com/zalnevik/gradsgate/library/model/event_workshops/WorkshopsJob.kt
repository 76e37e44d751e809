package com.zalnevik.gradsgate.library.model.event_workshops

import com.google.gson.annotations.SerializedName

// The variables are used by GSON
data class WorkshopsJob(
    @SerializedName("url") val url: String?,
    @SerializedName("start_date") val start_date: String?,
    @SerializedName("end_date") val end_date: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?
)
