package com.zalnevik.gradsgate.library.model.request

/**
 * Login body; the e-mail goes under the key username, as in RegisterRequest.
 */
class LoginRequest(
        val username : String,
        val password : String)
