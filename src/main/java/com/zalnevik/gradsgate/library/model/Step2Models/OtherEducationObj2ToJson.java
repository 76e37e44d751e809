/*
 * Mutable holder for one additional education entry: six string fields and a list of extra fields,
 * all starting null, each reached through a plain getter and setter. It mirrors
 * EducationObj2ToJson but uses other_-prefixed names and has no graduation flag, and it likewise
 * stores the given list reference rather than a copy.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import java.util.List;

public class OtherEducationObj2ToJson {
    private String other_institution;
    private String other_degree;
    private String other_major;
    private String other_location;
    private String other_start_date;
    private String other_end_date;
    /**
     * Stays null until setExtra_fields is called, so readers of getExtra_fields must handle null
     * as well as an empty list.
     */
    private List<ExtraObj2ToJson> extra_fields;

    public String getOther_institution() {
        return other_institution;
    }

    public void setOther_institution(String other_institution) {
        this.other_institution = other_institution;
    }

    public String getOther_degree() {
        return other_degree;
    }

    public void setOther_degree(String other_degree) {
        this.other_degree = other_degree;
    }

    public String getOther_major() {
        return other_major;
    }

    public void setOther_major(String other_major) {
        this.other_major = other_major;
    }

    public String getOther_location() {
        return other_location;
    }

    public void setOther_location(String other_location) {
        this.other_location = other_location;
    }

    public String getOther_start_date() {
        return other_start_date;
    }

    public void setOther_start_date(String other_start_date) {
        this.other_start_date = other_start_date;
    }

    public String getOther_end_date() {
        return other_end_date;
    }

    public void setOther_end_date(String other_end_date) {
        this.other_end_date = other_end_date;
    }

    public List<ExtraObj2ToJson> getExtra_fields() {
        return extra_fields;
    }

    public void setExtra_fields(List<ExtraObj2ToJson> extra_fields) {
        this.extra_fields = extra_fields;
    }
}
