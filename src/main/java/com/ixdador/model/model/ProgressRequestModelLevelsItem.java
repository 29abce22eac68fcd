/*
 * Wraps a level name in an object, so each list entry serializes to an object with a name key.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A finished level.
 */
public class ProgressRequestModelLevelsItem {
    @SerializedName("name")
    private String name = null;

    public void setName(String name) {
        this.name = name;
    }
}
