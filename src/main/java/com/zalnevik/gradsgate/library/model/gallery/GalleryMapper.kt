/*
 * Holds one page of gallery results as Gson fills it from a response, along with its paging
 * counters. The data and albums lists start empty, so they stay empty rather than null when the
 * response has no such keys.
 */
package com.zalnevik.gradsgate.library.model.gallery

import com.google.gson.annotations.SerializedName

class GalleryMapper {
    var pagination: Pagination? = null
        private set
    val data: List<GalleryModel> = ArrayList()
    val albums: List<GalleryModel> = ArrayList()
    /**
     * Paging counters taken from the response's snake_case keys. Their setters are private, so
     * only Gson's reflection writes them and callers can only read them.
     */
    inner class Pagination {
        @SerializedName("total")
        var total = 0
            private set

        @SerializedName("page")
        var page = 0
            private set

        @SerializedName("page_count")
        var pageCount = 0
            private set

        @SerializedName("items_per_page")
        var itemsPerPage = 0
            private set
    }
}
