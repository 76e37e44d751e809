/*
 * Describes a group as the server returns it: its details, its creator and the current user's
 * relation to it. Gson fills the fields, and the class can be passed along through Java
 * serialization. Image fields turn empty strings into null, and equality depends on id alone.
 */
package com.zalnevik.gradsgate.library.model.group

import com.google.gson.annotations.SerializedName
import com.zalnevik.gradsgate.library.model.User

import java.io.Serializable
import java.util.ArrayList

class GroupsModel : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("group_name")
    var groupName: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("privacy")
    var privacy: String? = null

    @SerializedName("category")
    var category: String? = null

    @SerializedName("category_desc")
    var categoryDesc: String? = null

    /**
     * Empty image and cover strings read as null, so one null check covers both a missing and a
     * blank value.
     */
    @SerializedName("image")
    var image: String? = null
        get() = if (field.equals("")) null else field

    @SerializedName("cover_image")
    var coverImage: String? = null
        get() = if (field.equals("")) null else field

    /**
     * Has a private setter, so only Gson's reflection writes the post count.
     */
    @SerializedName("count_posts")
    var countPosts: String? = null
        private set

    @SerializedName("users")
    var users: ArrayList<User>? = null

    @SerializedName("created_at")
    var createdAt: String? = null

    @SerializedName("is_joint")
    var isJoint: String? = null

    @SerializedName("full_name")
    var fullName: String? = null

    @SerializedName("picture")
    var picture: String? = null
        get() = if (field.equals("")) null else field

    @SerializedName("created_by")
    var createdBy: String? = null

    /**
     * Kept as a number rather than a string. It stays 0 when the key is absent.
     */
    @SerializedName("is_group_admin")
    var isGroupAdmin = 0

    @SerializedName("gender")
    var gender: String? = null

    @SerializedName("user_image")
    var userImage: String? = null

    @SerializedName("join_status")
    var joinStatus: String? = null

    /**
     * Equal when the other object is a GroupsModel with the same id, even when both ids are null.
     * Otherwise it falls back to identity.
     */
    override fun equals(obj: Any?): Boolean {
        return obj!!.javaClass == GroupsModel::class.java && (obj as GroupsModel).id == id || super.equals(obj)
    }

    /**
     * Hashes the id alone to match the id-based equality above.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

}
