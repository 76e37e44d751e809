/*
 * Gson-mapped root of the step 2 form: education, other education and work experience sections,
 * personal extra fields, and single-field definitions for country, photo, phone and similar
 * entries, plus an is_step3 flag.
 */
package com.zalnevik.gradsgate.library.model.Step2Models

import com.google.gson.annotations.SerializedName

class Step2Model_Base {
    @SerializedName("education")
    var education: EducationModel? = null
    @SerializedName("othereducation")
    var otherEducation: EducationModel? = null
    /**
     * The JSON key is spelled workexperince; the annotation must match it exactly.
     */
    @SerializedName("workexperince")
    var workexperince: WorkExpModel? = null
    @SerializedName("country")
    var country: Step2Model? = null
    /**
     * Maps the top-level extra_fields key, apart from the extra_fields inside each section.
     */
    @SerializedName("extra_fields")
    var extra_fields_personal: List<ExtraField>? = null
    @SerializedName("photo")
    var photo: Step2Model? = null
    @SerializedName("university_number")
    var university_number: Step2Model? = null
    @SerializedName("member_type")
    var memberType: Step2Model? = null
    @SerializedName("gender")
    var gender: Step2Model? = null
    @SerializedName("phone")
    var phone: Step2Model? = null
    @SerializedName("date_of_birth")
    var date_of_birth: Step2Model? = null
    @SerializedName("is_step3")
    var is_step3: Boolean? = null

}
