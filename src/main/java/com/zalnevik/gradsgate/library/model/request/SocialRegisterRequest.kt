/*
 * Declares a request type that holds no fields.
 */
package com.zalnevik.gradsgate.library.model.request

class SocialRegisterRequest(){
}
