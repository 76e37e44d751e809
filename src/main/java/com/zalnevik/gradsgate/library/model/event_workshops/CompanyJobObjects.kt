/*
 * Pairs a section name with the company jobs listed under it.
 */
package com.zalnevik.gradsgate.library.model.event_workshops

data class CompanyJobObjects(
    val sectionName: String,
    val sectionObjects: List<CompanyJob>
)
