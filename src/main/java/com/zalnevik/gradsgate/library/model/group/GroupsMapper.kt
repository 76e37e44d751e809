/*
 * Holds one page of groups as Gson fills it, along with the paging counters. Both properties can
 * only be set by reflection and stay null when the response does not have them.
 */
package com.zalnevik.gradsgate.library.model.group

import com.google.gson.annotations.SerializedName

class GroupsMapper {
    var data: List<GroupsModel>? = null
        private set
    var pagination: Pagination? = null
        private set

    /**
     * Paging totals read from snake_case keys. Their setters are private, so callers can only read
     * them.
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
