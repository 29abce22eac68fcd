/*
 * A name and set id pair. Only the name can be read back, so a caller can match an entry by name
 * but cannot read its value.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A career's current set id.
 */
public class ProgressRequestModelCurrentSetItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("value")
    private String value = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
