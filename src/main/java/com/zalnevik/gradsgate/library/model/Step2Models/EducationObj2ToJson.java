/*
 * Mutable holder for one education entry, made of string fields, a nested list of extra fields and
 * a graduation flag, each reached through a matching getter and setter. Every field starts null.
 * No setter validates or copies its argument, so a caller that later edits the list passed to
 * setExtra_fields also changes this object.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import java.util.List;

public class EducationObj2ToJson {

    private String ed_c;
    private String ed_m;
    private String ed_i;

    private String ed_l;

    private String ed_d;

    /**
     * Dates are kept as plain strings; nothing here parses them or checks their format.
     */
    private String edu_start_date;

    private String edu_end_date;

    private List<ExtraObj2ToJson> extra_fields;

    /**
     * Boxed Boolean allows three states, true, false or null when never set, unlike the primitive
     * flags in StepObj2ToJson.
     */
    private Boolean is_graduated;

    public String getEd_c() {
        return ed_c;
    }

    public void setEd_c(String ed_c) {
        this.ed_c = ed_c;
    }

    public String getEd_m() {
        return ed_m;
    }

    public void setEd_m(String ed_m) {
        this.ed_m = ed_m;
    }

    public String getEd_i() {
        return ed_i;
    }

    public void setEd_i(String ed_i) {
        this.ed_i = ed_i;
    }

    public String getEd_l() {
        return ed_l;
    }

    public void setEd_l(String ed_l) {
        this.ed_l = ed_l;
    }

    public String getEd_d() {
        return ed_d;
    }

    public void setEd_d(String ed_d) {
        this.ed_d = ed_d;
    }

    public String getEdu_start_date() {
        return edu_start_date;
    }

    public void setEdu_start_date(String edu_start_date) {
        this.edu_start_date = edu_start_date;
    }

    public String getEdu_end_date() {
        return edu_end_date;
    }

    public void setEdu_end_date(String edu_end_date) {
        this.edu_end_date = edu_end_date;
    }

    public List<ExtraObj2ToJson> getExtra_fields() {
        return extra_fields;
    }

    public void setExtra_fields(List<ExtraObj2ToJson> extra_fields) {
        this.extra_fields = extra_fields;
    }

    public Boolean getIs_graduated() {
        return is_graduated;
    }

    public void setIs_graduated(Boolean is_graduated) {
        this.is_graduated = is_graduated;
    }
}
