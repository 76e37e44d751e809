/*
 * Academic variant of Post: only body is sent as a field, and an optional image path becomes the
 * post's file.
 */
package com.zalnevik.gradsgate.library.model.post

import java.io.File

class AcademicPost : Post() {

    var imageFilePath: String? = null
    var body: String = ""

    override val postType: String
        get() = "academic"

    override val postFile: File?
        get() = if (imageFilePath != null) {
            File(imageFilePath!!)
        } else null

    override fun validateObject(): Boolean {
        // The trim drops every char up to a space, so a body of only spaces and newlines fails,
        // while one visible character passes.
        return body.trim { it <= ' ' }.toString() != ""
    }

    override fun objectToMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map["body"] = body
        return map
    }
}
