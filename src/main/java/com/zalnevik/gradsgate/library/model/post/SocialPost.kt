/*
 * Models a text post with an optional image; the image path becomes the post's file and is kept
 * out of the field map.
 */
package com.zalnevik.gradsgate.library.model.post

import java.io.File

class SocialPost : Post() {
    var body : String? = null
    var imageFilePath: String? = null
    var group_id: String? = null
    override val postType: String
        get() {
            return "social"
        }
    override val postFile: File?
        get() = imageFilePath?.let { File (it) }
    override fun validateObject(): Boolean {
        // A null body, or one of only spaces or control characters, is invalid.
        return (body?:"").trim { it <= ' ' } != ""
    }
    override fun objectToMap(): Map<String, String?> {
        val postData = HashMap<String,String?>()
        postData["body"] = body
        // A null or empty group id is left out of the map.
        if (group_id.isNullOrEmpty().not()) {
            postData["group_id"] = group_id
        }
        return postData
    }
}
