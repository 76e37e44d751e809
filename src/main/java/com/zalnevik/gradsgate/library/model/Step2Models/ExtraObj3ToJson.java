package com.zalnevik.gradsgate.library.model.Step2Models;

/**
 * One answered step-three field: the field's id and the text given. The field names are the JSON
 * keys.
 */
public class ExtraObj3ToJson {
    /**
     * An Integer id is written as a JSON number, unlike ExtraObj2ToJson's string id.
     */
    private Integer id;

    private String value;

    public ExtraObj3ToJson(Integer id, String value) {
        this.id = id;
        this.value = value;
    }
}
