/*
 * Gson maps each field to its JSON key both when the request is sent and when it is stored and
 * parsed back. Only audioQuestions and level have getters. The user id, audio URL and status are
 * set here and then read only by serialization.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of POST /interview/game, also kept in TinyDB.
 */
public class InterviewGameRequest {
    /**
     * Stays null until setAudioQuestions is called, or until a stored copy that has this key is
     * parsed.
     */
    @SerializedName("audioQuestions")
    private List<InterviewGameRequestAudioQuestionsItem> audioQuestions = null;
    @SerializedName("audioUrl")
    private String audioUrl = null;
    @SerializedName("idUser")
    private String idUser = null;
    @SerializedName("level")
    private String level = null;
    @SerializedName("status")
    private String status = null;

    public List<InterviewGameRequestAudioQuestionsItem> getAudioQuestions() {
        return audioQuestions;
    }

    public void setAudioQuestions(List<InterviewGameRequestAudioQuestionsItem> audioQuestions) {
        this.audioQuestions = audioQuestions;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
