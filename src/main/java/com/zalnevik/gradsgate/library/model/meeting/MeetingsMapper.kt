/*
 * Gson shape of a paged meetings response: data carries the MeetingsModel rows and pagination the
 * paging counters, each left null when the JSON omits it.
 */
package com.zalnevik.gradsgate.library.model.meeting

import com.google.gson.annotations.SerializedName

class MeetingsMapper {
    val data: List<MeetingsModel>? = null
    val pagination: Pagination? = null

    inner class Pagination {
        @SerializedName("total")
        val total = 0
        @SerializedName("items_per_page")
        val itemsPerPage =0
        @SerializedName("page_count")
        val pageCount = 0
        @SerializedName("page")
        val page = 0
    }
}
