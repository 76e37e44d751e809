package com.zalnevik.gradsgate.library.model.event_workshops

import com.google.gson.annotations.SerializedName

// The variables are used by GSON
data class CompanyJob(
    @SerializedName("post_id") val post_id: Int?,
    @SerializedName("post_date") val post_date: String?,
    @SerializedName("company") val company: String?,
    @SerializedName("job_title") val job_title: String?,
    @SerializedName("company_image") val company_image: String?,
    @SerializedName("conference_url") val conference_url: String?
)
