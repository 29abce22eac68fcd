/*
 * Holds one course's name and completion flag for Gson under "name" and "iscomplete"; both start
 * null and have setters only.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A finished course.
 */
public class ProgressRequestModelTracksItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("iscomplete")
    private Boolean iscomplete = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setIscomplete(Boolean iscomplete) {
        this.iscomplete = iscomplete;
    }
}
