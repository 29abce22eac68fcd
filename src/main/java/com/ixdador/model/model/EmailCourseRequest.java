package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of PUT /course/email/{id}: an uploaded file or a typed mail.
 */
public class EmailCourseRequest {
    @SerializedName("files")
    private List<EmailCourseRequestFilesItem> files = null;
    @SerializedName("texts")
    private List<EmailCourseRequestTextsItem> texts = null;

    public void setFiles(List<EmailCourseRequestFilesItem> files) {
        this.files = files;
    }

    public void setTexts(List<EmailCourseRequestTextsItem> texts) {
        this.texts = texts;
    }
}
