/*
 * Maps four capitalized JSON keys, Reading, Listening, Speaking and Writing, to Integer fields
 * through Gson, each with a plain getter and setter.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class UserRequestModelAppLevelInfoSkillPreference {
    /**
     * Integer, not int, so an absent key leaves null rather than 0; auto-unboxing a null value
     * throws NullPointerException.
     */
    @SerializedName("Reading")
    private Integer reading = null;
    @SerializedName("Listening")
    private Integer listening = null;
    @SerializedName("Speaking")
    private Integer speaking = null;
    @SerializedName("Writing")
    private Integer writing = null;

    public Integer getReading() {
        return reading;
    }

    public void setReading(Integer reading) {
        this.reading = reading;
    }

    public Integer getListening() {
        return listening;
    }

    public void setListening(Integer listening) {
        this.listening = listening;
    }

    public Integer getSpeaking() {
        return speaking;
    }

    public void setSpeaking(Integer speaking) {
        this.speaking = speaking;
    }

    public Integer getWriting() {
        return writing;
    }

    public void setWriting(Integer writing) {
        this.writing = writing;
    }

}
