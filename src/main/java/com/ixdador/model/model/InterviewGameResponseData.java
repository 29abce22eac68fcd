package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Data of an interview game reply.
 */
public class InterviewGameResponseData {
    @SerializedName("level")
    private String level = null;

    public String getLevel() {
        return level;
    }
}
