/*
 * Holds one page of connections from the "users" array plus pagination counts for items per page,
 * total, current page and page count; each stays null when the JSON lacks it.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName

class ConnectionResponse {
    @SerializedName("users")
    val connections: List<Connection>? = null


    @SerializedName("pagination")
    val pagination: Pagination? = null

    inner class Pagination {
        @SerializedName("items_per_page")
        val itemsPerPage: Int = 0
        @SerializedName("total")
        val total: Int = 0
        @SerializedName("page")
        val page: Int = 0
        @SerializedName("page_count")
        val pageCount: Int = 0
    }

}
