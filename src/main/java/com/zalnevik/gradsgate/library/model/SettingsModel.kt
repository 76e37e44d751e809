/*
 * Holds settings flags, colours and image references read from JSON, mostly toggles for which
 * menus to show. It implements Serializable so instances can go through Java serialization.
 */
package com.zalnevik.gradsgate.library.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SettingsModel : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("facebook")
    var facebook: Boolean = false

    @SerializedName("linked_in")
    var linked_in: Boolean = false

    @SerializedName("email")
    var email: Boolean = false

    @SerializedName("resume_menu")
    var resume_menu: Boolean = false

    @SerializedName("groups_menu")
    var groups_menu: Boolean = false

    @SerializedName("donations_menu")
    var donations_menu: Boolean = false

    @SerializedName("home_menu")
    var home_menu: Boolean = false

    @SerializedName("meetings_menu")
    var meetings_menu: Boolean = false

    /**
     * Nullable, unlike the other flags, so an absent key stays null and can be told apart from an
     * explicit false.
     */
    @SerializedName("deny_edit_education")
    var deny_edit_education: Boolean? = null

    @SerializedName("deny_edit_personal")
    var deny_edit_personal: Boolean? = null

    @SerializedName("gallery_menu")
    var gallery_menu: Boolean = false

    /**
     * The JSON key mentorship_menu is read into mentors_menu, so the Kotlin name differs from the
     * key.
     */
    @SerializedName("mentorship_menu")
    var mentors_menu: Boolean = false

    @SerializedName("buttons_color")
    var buttons_color: String? = null

    @SerializedName("background_color")
    var background_color: String? = null

    @SerializedName("mobile_logo")
    var mobile_logo: String? = null

    @SerializedName("mobile_cover")
    var mobile_cover: String? = null

    @SerializedName("mobile_background")
    var mobile_background: String? = null

    /**
     * An Int rather than a Boolean, and the code here puts no range on it.
     */
    @SerializedName("isChecked")
    var isChecked: Int = 0

}
