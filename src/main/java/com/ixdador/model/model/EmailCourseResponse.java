/*
 * Gson fills the status string and the nested data object from the reply. Either one is null when
 * its key is missing.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the email course calls.
 */
public class EmailCourseResponse {
    @SerializedName("status")
    private String status = null;
    @SerializedName("data")
    private EmailCourseResponseData data = null;

    public String getStatus() {
        return status;
    }

    public EmailCourseResponseData getData() {
        return data;
    }
}
