/*
 * Pairs a question's text with its id under the keys question and questionid. Both fields are
 * write-only and reach the JSON only through Gson.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * A question answered in the recording.
 */
public class InterviewGameRequestAudioQuestionsItem {
    @SerializedName("question")
    private String question = null;
    @SerializedName("questionid")
    private String questionid = null;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }
}
