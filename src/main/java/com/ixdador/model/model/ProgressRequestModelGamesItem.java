/*
 * Records one played game for the progress upload: a name and a separate game key, the entity id,
 * the wrong answers, timing, score and completion. Every field is write-only and reaches the JSON
 * only through Gson.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A played game with its wrong answers.
 */
public class ProgressRequestModelGamesItem {
    @SerializedName("name")
    private String name = null;
    /**
     * This is set separately from name, so both keys are sent, and nothing here ties one to the
     * other.
     */
    @SerializedName("game")
    private String game = null;
    @SerializedName("idEntity")
    private String idEntity = null;
    /**
     * Answers here are strings, unlike the integer answer list in the comprehension item.
     */
    @SerializedName("answerGAList")
    private List<String> answerGAList = null;
    @SerializedName("startTime")
    private String startTime = null;
    @SerializedName("endTime")
    private String endTime = null;
    @SerializedName("score")
    private Integer score = null;
    @SerializedName("iscomplete")
    private Boolean iscomplete = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setIdEntity(String idEntity) {
        this.idEntity = idEntity;
    }

    public void setAnswerGAList(List<String> answerGAList) {
        this.answerGAList = answerGAList;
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
