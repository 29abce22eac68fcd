package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Mails left in the email course and the course's id.
 */
public class EmailCourseResponseData {
    @SerializedName("count")
    private Integer count = null;
    @SerializedName("id")
    private String id = null;

    public Integer getCount() {
        return count;
    }

    public String getId() {
        return id;
    }
}
