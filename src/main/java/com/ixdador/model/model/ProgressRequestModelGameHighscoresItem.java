/*
 * A name and integer score pair, both write-only. value is a boxed Integer, so an unset score
 * stays null rather than zero.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A game's high score.
 */
public class ProgressRequestModelGameHighscoresItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("value")
    private Integer value = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
