/*
 * Gson holder for the search filter choices. Countries, degrees and years use their own inner row
 * types, while majors use the shared Option type. Each inner row keeps its label and the raw
 * most_used string from the JSON. Its toString returns the label, or an empty string when the
 * label is null, so a row can be shown directly as text.
 */
package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName

class SearchOptions {

    @SerializedName("countries")
    val countries: List<Country>? = null

    @SerializedName("degrees")
    val degrees: List<Degree>? = null

    @SerializedName("majors")
    val majors: List<Option>? = null

    @SerializedName("years")
    val years: List<Year>? = null

    /**
     * Declared inner, so each instance is tied to an enclosing SearchOptions.
     */
    inner class Country {
        @SerializedName("id")
        var id: String? = null
        @SerializedName("country")
        var country: String? = null
        @SerializedName("most_used")
        var mostUsed: String? = null

        override fun toString(): String {
            // A null country name gives "" instead of the text "null".
            return if (country != null) country!! else ""
        }
    }

    inner class Degree {
        @SerializedName("id")
        var id: String? = null
        @SerializedName("degree")
        var degree: String? = null
        @SerializedName("most_used")
        var mostUsed: String? = null

        override fun toString(): String {
            return if (degree != null) degree!! else ""
        }
    }

    inner class Major {
        @SerializedName("id")
        var id: String? = null
        @SerializedName("major")
        var major: String? = null
        @SerializedName("most_used")
        var mostUsed: String? = null

        override fun toString(): String {
            return if (major != null) major!! else ""
        }
    }

    /**
     * Unlike the other rows, a year has no id: gradYear serves as both the value and its label.
     */
    inner class Year {
        @SerializedName("grad_year")
        var gradYear: String? = null
        @SerializedName("most_used")
        var mostUsed: String? = null

        override fun toString(): String {
            return if (gradYear != null) gradYear!! else ""
        }
    }

}
