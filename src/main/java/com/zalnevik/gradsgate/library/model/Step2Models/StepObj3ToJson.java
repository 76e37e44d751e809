/*
 * Gson response holder with a nullable status flag and a message string.
 */
package com.zalnevik.gradsgate.library.model.Step2Models;

import com.google.gson.annotations.SerializedName;

public class StepObj3ToJson {
    @SerializedName("status")
    public Boolean status = null;

    @SerializedName("message")
    public String message;
}
