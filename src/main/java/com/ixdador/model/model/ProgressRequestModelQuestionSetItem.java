/*
 * Records one played question set for the progress upload, with its theme, entity id, name,
 * timing, score and completion flag. Every field is write-only and reaches the JSON only through
 * Gson.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A played question set.
 */
public class ProgressRequestModelQuestionSetItem {
    /**
     * theme and name are separate keys, so setting one leaves the other null.
     */
    @SerializedName("theme")
    private String theme = null;
    @SerializedName("idEntity")
    private String idEntity = null;
    @SerializedName("startTime")
    private String startTime = null;
    @SerializedName("endTime")
    private String endTime = null;
    @SerializedName("name")
    private String name = null;
    @SerializedName("score")
    private Integer score = null;
    /**
     * This is a boxed Boolean, so an unset flag stays null rather than false.
     */
    @SerializedName("iscomplete")
    private Boolean iscomplete = null;

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setIdEntity(String idEntity) {
        this.idEntity = idEntity;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setIscomplete(Boolean iscomplete) {
        this.iscomplete = iscomplete;
    }
}
