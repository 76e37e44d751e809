package com.zalnevik.gradsgate.library.model.Step2Models;

/**
 * One answered extra field in the step-two payload: the field's id and the value given. The field
 * names are the JSON keys.
 */
public class ExtraObj2ToJson {
    /**
     * There are no getters; only the serializer reads these fields, so renaming one changes the
     * JSON.
     */
    private String id;

    private String value;

    public ExtraObj2ToJson(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
