package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded mail file: its subject and storage key.
 */
public class EmailCourseRequestFilesItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("url")
    private String url = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
