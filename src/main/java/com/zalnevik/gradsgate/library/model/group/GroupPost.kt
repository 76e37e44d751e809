/*
 * Collects form input for creating a group, checks it and flattens it into string fields for a
 * request. Call validateObject before objectToMap, because objectToMap writes missing values as
 * empty strings.
 */
package com.zalnevik.gradsgate.library.model.group

import com.zalnevik.gradsgate.library.model.option.Option

import java.io.File
import java.util.HashMap

class GroupPost {
    var title: String = ""
    var description: String? = null
    var category: GroupCategoryData.Category? = null
    var privacy: Option? = null
    var users: List<Option>? = null
    var imageFilePath: String? = null
    /**
     * A new File is built from the stored path on each read and is null while no path is set.
     */
    val groupImageFile: File?
        get() = if (imageFilePath == null) null else File(imageFilePath!!)
    var imageCoverFilePath: String? = null
    val groupCoverImageFile: File?
        get() = if (imageCoverFilePath == null) null else File(imageCoverFilePath!!)

    fun validateObject(): Boolean {
        // The title counts as blank once leading and trailing characters up to the space character
        // are trimmed. Privacy and category are required, and the description is optional.
        return if (title.trim { it <= ' ' } == "") false else if (privacy == null) false else category != null
    }

    fun objectToMap(): Map<String, String> {
        return HashMap<String, String>().apply {
            this["name"] = title
            this["category"] = category?.id?:""
            this["privacy"] = privacy?.id?:""
            // Only selected options are sent, formatted with List.toString. For example, selected
            // ids 3 and 7 give "[3, 7]". A null or empty list gives "", but a list with nothing
            // selected gives "[]".
            this["users"] = if(users.isNullOrEmpty()) "" else users!!.filter { it.isSelected }.map { it.id.toString() }.toString()
            this["description"] = description?:""
        }
    }
}
