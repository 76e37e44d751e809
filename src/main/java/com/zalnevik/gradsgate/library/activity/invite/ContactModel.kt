package com.zalnevik.gradsgate.library.activity.invite

/**
 * A phone contact offered for an SMS invitation.
 */
data class ContactModel(val name: String?, val phone: String?)
