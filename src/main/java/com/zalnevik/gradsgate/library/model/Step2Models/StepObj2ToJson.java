/*
 * Mutable container for a step's data: personal strings, lists of education, other education and
 * work entries, three flags, a list of extra fields and a public status field. Nested entries are
 * held as the list references passed in, not as copies. Under Gson's default naming, fields
 * without @SerializedName are keyed by their own names, so renaming a Java field changes its JSON
 * key; only status has its key fixed explicitly.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StepObj2ToJson {
    private String phone;

    private String country;

    private String gender;

    private String date_of_birth;

    private String university_number;

    private List<EducationObj2ToJson> education;

    private List<OtherEducationObj2ToJson> othereducation;

    /**
     * Accessed through getOthereducation and getWorkexperince; because these field names also
     * serve as JSON keys under Gson's default naming, their spelling is part of the data format.
     */
    private List<WorkObj2ToJson> workexperince;

    private String memberType;

    /**
     * Primitive flags default to false and are never null, so Gson's default settings write them
     * even when unset, while the null object fields are skipped.
     */
    private boolean extra_fields_edu;

    private boolean extra_fields_exp;

    private  boolean extra_fields_personal;

    private List<ExtraObj2ToJson> extra_fields;

    public List<OtherEducationObj2ToJson> getOthereducation() {
        return othereducation;
    }

    public void setOthereducation(List<OtherEducationObj2ToJson> othereducation) {
        this.othereducation = othereducation;
    }

    /**
     * Public and boxed, so it stays null until assigned; it has no getter or setter, and callers
     * read and write the field directly.
     */
    @SerializedName("status")
    public Boolean status = null;

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getUniversity_number() {
        return university_number;
    }

    public void setUniversity_number(String university_number) {
        this.university_number = university_number;
    }

    public List<EducationObj2ToJson> getEducation() {
        return education;
    }

    public void setEducation(List<EducationObj2ToJson> education) {
        this.education = education;
    }

    public List<WorkObj2ToJson> getWorkexperince() {
        return workexperince;
    }

    public void setWorkexperince(List<WorkObj2ToJson> workexperince) {
        this.workexperince = workexperince;
    }

    public boolean isExtra_fields_edu() {
        return extra_fields_edu;
    }

    public void setExtra_fields_edu(boolean extra_fields_edu) {
        this.extra_fields_edu = extra_fields_edu;
    }

    public boolean isExtra_fields_exp() {
        return extra_fields_exp;
    }

    public void setExtra_fields_exp(boolean extra_fields_exp) {
        this.extra_fields_exp = extra_fields_exp;
    }

    public boolean isExtra_fields_personal() {
        return extra_fields_personal;
    }

    public void setExtra_fields_personal(boolean extra_fields_personal) {
        this.extra_fields_personal = extra_fields_personal;
    }

    public List<ExtraObj2ToJson> getExtra_fields() {
        return extra_fields;
    }

    public void setExtra_fields(List<ExtraObj2ToJson> extra_fields) {
        this.extra_fields = extra_fields;
    }
}
