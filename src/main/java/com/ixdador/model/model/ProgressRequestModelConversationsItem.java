/*
 * Records one played conversation for the progress upload, with its identity, path, medium,
 * timing, score and completion flag. Every field is write-only and is read only when Gson
 * serializes it.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A played conversation.
 */
public class ProgressRequestModelConversationsItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("idEntity")
    private String idEntity = null;
    /**
     * path and medium are free strings, and nothing here limits their values.
     */
    @SerializedName("path")
    private String path = null;
    @SerializedName("medium")
    private String medium = null;
    @SerializedName("startTime")
    private String startTime = null;
    @SerializedName("endTime")
    private String endTime = null;
    /**
     * This is a boxed Integer, so an unset score stays null. With Gson's default settings the
     * score key is then left out of the JSON.
     */
    @SerializedName("score")
    private Integer score = null;
    @SerializedName("iscomplete")
    private Boolean iscomplete = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setIdEntity(String idEntity) {
        this.idEntity = idEntity;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setIscomplete(Boolean iscomplete) {
        this.iscomplete = iscomplete;
    }
}
