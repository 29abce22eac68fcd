/*
 * Write-only Gson mapping of a typed mail's subject and body. The fields are read only when Gson
 * serializes the request.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A typed mail.
 */
public class EmailCourseRequestTextsItem {
    @SerializedName("subject")
    private String subject = null;
    @SerializedName("text")
    private String text = null;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }
}
