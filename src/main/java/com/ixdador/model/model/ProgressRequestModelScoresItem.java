package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A career's total score (name "Other" for the rest); the leaderboard sums them.
 */
public class ProgressRequestModelScoresItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("value")
    private Integer value = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
