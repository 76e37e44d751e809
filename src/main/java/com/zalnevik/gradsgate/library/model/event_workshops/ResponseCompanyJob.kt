/*
 * Gson envelope: a status flag plus the "data" list of company jobs.
 */
package com.zalnevik.gradsgate.library.model.event_workshops

import com.google.gson.annotations.SerializedName

data class ResponseCompanyJob(
    @SerializedName("status") val status: Boolean?,
    @SerializedName("data") val companyJobList: List<CompanyJob>?
)
