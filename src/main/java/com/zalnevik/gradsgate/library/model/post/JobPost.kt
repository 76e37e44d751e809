/*
 * Job variant of Post. validateObject requires the title, company, place, the four picked options
 * and body, plus the contact that applyType names. objectToMap turns these into string fields,
 * sending the options by id except the job type, which goes by the Job's roleName. The contact
 * sent is email or website depending on applyType, and any other applyType sends neither.
 */
package com.zalnevik.gradsgate.library.model.post

import com.google.android.gms.location.places.Place
import com.zalnevik.gradsgate.library.model.Industry
import com.zalnevik.gradsgate.library.model.Job
import com.zalnevik.gradsgate.library.model.Major
import com.zalnevik.gradsgate.library.model.Role

import java.io.File

class JobPost : Post() {

    var imageFilePath: String? = null

    var industry: Industry? = null
    var jobTitle: String? = null
    var job: Job? = null

    var role: Role? = null
    var major: Major? = null
    var place: Place? = null
    var company: String? = null

    var applyType: String? = null
    var email: String? = null
    var website: String? = null

    var body: String = ""

    override val postType: String
        get() = "job"

    override val postFile: File?
        get() = if (imageFilePath != null) {
            File(imageFilePath!!)
        } else null

    override fun validateObject(): Boolean {

        // Only an empty string fails here: a null email or website passes, and an applyType other
        // than email or website checks no contact at all.
        if (applyType == "email") {
            if (email == "") return false
        } else if (applyType == "website") {
            if (website == "") return false
        }

        // Title and company must be non-null and non-empty, while body only needs to be non-empty,
        // so a whitespace-only body passes.
        return jobTitle != null && jobTitle != "" &&
                place != null &&
                company != null && company != "" &&
                industry != null &&
                major != null &&
                role != null &&
                job != null &&
                body != ""
    }

    override fun objectToMap(): Map<String, String> {
        // Built with nullable values and cast at the return, so the key of an unset option maps to
        // null.
        val map = HashMap<String, String?>()
        map["major_id"] = if (major != null) major!!.majorId else null
        map["industry_id"] = if (industry != null) industry!!.industryId else null
        map["role_id"] = if (role != null) role!!.roleId else null
        map["job_type"] = if (job != null) job!!.roleName else null

        map["job_title"] = jobTitle
        map["company"] = company
        // Missing coordinates fall back to 0.0, so the field reads "0.0" rather than being empty.
        map["lat"] = "" + (place?.latLng?.latitude ?: 0.0)
        map["lon"] = "" + (place?.latLng?.longitude ?: 0.0)
        map["body"] = body
        // Only the contact chosen by applyType is added; the other is left out of the map
        // entirely.
        if (applyType == "email") {
            map["email"] = email
        } else if (applyType == "website") {
            map["website"] = website
        }
        return map as Map<String, String>
    }
}
