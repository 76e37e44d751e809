/*
 * Defines what every post supplies: a type tag, an optional file, a validity check and a field
 * map.
 */
package com.zalnevik.gradsgate.library.model.post

import java.io.File

abstract class Post {
    abstract val postType : String
    abstract val postFile : File?
    abstract fun validateObject() : Boolean
    abstract fun objectToMap() : Map<String,String?>
}
