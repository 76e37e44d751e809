/*
 * Wraps one page of feed posts together with its paging counts, both filled by Gson and read-only
 * to other code.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class FeedResponse {
    var pagination: Pagination? = null
        private set

    var posts: List<FeedItem>? = null
        private set

    /**
     * As an inner class, each instance is tied to an enclosing FeedResponse; its counts stay 0
     * when absent from the JSON.
     */
    inner class Pagination {
        @SerializedName("total")
        var total: Int = 0
            private set
        @SerializedName("page")
        var page: Int = 0
            private set
        @SerializedName("items_per_page")
        var itemsPerPage: Int = 0
            private set
        @SerializedName("page_count")
        var pageCount: Int = 0
            private set
    }
}
