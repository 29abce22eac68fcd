/*
 * Gson fills status and the nested data object from the reply. Check data for null before reading
 * its level, because a missing key leaves it null.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /interview/game.
 */
public class InterviewGameResponse {
    @SerializedName("status")
    private String status = null;
    @SerializedName("data")
    private InterviewGameResponseData data = null;

    public String getStatus() {
        return status;
    }

    public InterviewGameResponseData getData() {
        return data;
    }
}
