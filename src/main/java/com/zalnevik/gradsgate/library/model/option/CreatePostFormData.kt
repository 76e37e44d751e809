/*
 * Gson holder for the choice lists of the post form, read from the industry_data, role_data,
 * job_type and major_data keys; each list stays null when its key is absent.
 */
package com.zalnevik.gradsgate.library.model.option

import com.google.gson.annotations.SerializedName
import com.zalnevik.gradsgate.library.model.Industry
import com.zalnevik.gradsgate.library.model.Job
import com.zalnevik.gradsgate.library.model.Major
import com.zalnevik.gradsgate.library.model.Role

class CreatePostFormData {

    @SerializedName("industry_data")
    val industryList: List<Industry>? = null

    @SerializedName("role_data")
    val roleList: List<Role>? = null

    /**
     * JobPost later sends a picked Job back by its roleName, not by an id.
     */
    @SerializedName("job_type")
    val jobList: List<Job>? = null

    @SerializedName("major_data")
    val majorList: List<Major>? = null

}
