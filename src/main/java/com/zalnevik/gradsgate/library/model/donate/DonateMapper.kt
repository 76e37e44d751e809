/*
 * Gson target for a paged donation list: pagination carries page, page count, items per page and
 * total, and redirect_url sits beside the data list.
 */
package com.zalnevik.gradsgate.library.model.donate

import com.google.gson.annotations.SerializedName

class DonateMapper {
    /**
     * The setter is private, so only Gson's field reflection fills it.
     */
    var pagination: Pagination? = null
        private set
    var redirect_url: String? = null
    val data: MutableList<DonateModel> = ArrayList()

    inner class Pagination {
        @SerializedName("page")
        var page: Int = 0
            private set
        @SerializedName("page_count")
        var pageCount: Int = 0
            private set
        @SerializedName("items_per_page")
        var itemsPerPage: Int = 0
            private set
        @SerializedName("total")
        var total: Int = 0
            private set
    }
}
