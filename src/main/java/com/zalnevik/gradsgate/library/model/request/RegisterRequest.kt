/*
 * Carries sign-up fields; the annotations make Gson write the retyped password and the first and
 * last names under snake_case keys.
 */
package com.zalnevik.gradsgate.library.model.request

import com.google.gson.annotations.SerializedName

class RegisterRequest(
        val username : String,
        val password : String,
        @SerializedName("re_password")
        val retypePassword : String,
        @SerializedName("first_name")
        val firstName : String,
        @SerializedName("last_name")
        val lastName : String){
}
