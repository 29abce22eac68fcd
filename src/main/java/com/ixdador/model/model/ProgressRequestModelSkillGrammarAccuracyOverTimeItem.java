/*
 * Pairs a skill name with its list of integer accuracy values, written as "name" and "value". The
 * values can be set but have no getter here.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A skill's last accuracy values.
 */
public class ProgressRequestModelSkillGrammarAccuracyOverTimeItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("value")
    private List<Integer> value = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(List<Integer> value) {
        this.value = value;
    }
}
