/*
 * Mutable holder for one work entry: string fields, a nested list of extra fields and a nullable
 * still-working flag, each with a plain getter and setter that store values as given.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import java.util.List;

public class WorkObj2ToJson {
    private String ex_t;

    private String ex_c;

    private String ex_l;

    private String ex_industry;

    /**
     * Start and end dates are plain strings; nothing here parses them or checks that the start
     * comes before the end.
     */
    private String exp_start_date;

    private String exp_end_date;

    private List<ExtraObj2ToJson> extra_fields;

    /**
     * Boxed, so null means unset rather than false; unboxing a null from getStillwork into a
     * boolean throws NullPointerException.
     */
    private Boolean stillwork;

    public String getEx_t() {
        return ex_t;
    }

    public void setEx_t(String ex_t) {
        this.ex_t = ex_t;
    }

    public String getEx_c() {
        return ex_c;
    }

    public void setEx_c(String ex_c) {
        this.ex_c = ex_c;
    }

    public String getEx_l() {
        return ex_l;
    }

    public void setEx_l(String ex_l) {
        this.ex_l = ex_l;
    }

    public String getEx_industry() {
        return ex_industry;
    }

    public void setEx_industry(String ex_industry) {
        this.ex_industry = ex_industry;
    }

    public String getExp_start_date() {
        return exp_start_date;
    }

    public void setExp_start_date(String exp_start_date) {
        this.exp_start_date = exp_start_date;
    }

    public String getExp_end_date() {
        return exp_end_date;
    }

    public void setExp_end_date(String exp_end_date) {
        this.exp_end_date = exp_end_date;
    }

    public List<ExtraObj2ToJson> getExtra_fields() {
        return extra_fields;
    }

    public void setExtra_fields(List<ExtraObj2ToJson> extra_fields) {
        this.extra_fields = extra_fields;
    }

    public Boolean getStillwork() {
        return stillwork;
    }

    public void setStillwork(Boolean stillwork) {
        this.stillwork = stillwork;
    }
}
