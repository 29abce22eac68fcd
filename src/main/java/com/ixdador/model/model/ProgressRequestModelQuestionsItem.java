/*
 * Records one answered question for the progress upload: its name, type, area, entity id, answer,
 * timing and completion flag. Unlike the other activity items, it has no score key. Every field is
 * write-only and reaches the JSON only through Gson.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * An answered question.
 */
public class ProgressRequestModelQuestionsItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("questionType")
    private String questionType = null;
    @SerializedName("idEntity")
    private String idEntity = null;
    /**
     * Holds a single answer string per question, unlike the answer lists in the game and
     * comprehension items.
     */
    @SerializedName("answerQE")
    private String answerQE = null;
    @SerializedName("startTime")
    private String startTime = null;
    @SerializedName("endTime")
    private String endTime = null;
    /**
     * questionType and questionArea are free strings, and nothing here restricts their values.
     */
    @SerializedName("questionArea")
    private String questionArea = null;
    @SerializedName("iscomplete")
    private Boolean iscomplete = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setIdEntity(String idEntity) {
        this.idEntity = idEntity;
    }

    public void setAnswerQE(String answerQE) {
        this.answerQE = answerQE;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setQuestionArea(String questionArea) {
        this.questionArea = questionArea;
    }

    public void setIscomplete(Boolean iscomplete) {
        this.iscomplete = iscomplete;
    }
}
