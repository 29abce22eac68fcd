/*
 * Holds sync state and several lists of string entries as a plain data object that Gson fills from
 * JSON or writes to JSON. Gson matches each field to the exact key in its @SerializedName
 * annotation. Every field starts as null and has one getter and one setter that read or replace it
 * directly, with no checks or conversion. One list holds SyncDataAotItem objects instead of
 * strings, so its key is parsed into nested objects.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncData {
    /**
     * Kept as the raw string from the JSON; no date parsing happens here, so any format check
     * falls to the caller.
     */
    @SerializedName("last_updated")
    private String lastUpdated = null;
    /**
     * Boxed Boolean rather than boolean, so a missing key stays null and can be told apart from an
     * explicit false; unboxing it without a null check throws NullPointerException.
     */
    @SerializedName("sync_required")
    private Boolean syncRequired = null;
    /**
     * Keys are matched case-sensitively, so this one must stay capitalized as Settings while
     * others such as completed are lower case; renaming the Java field does not change the key.
     */
    @SerializedName("Settings")
    private List<String> settings = null;
    @SerializedName("completed")
    private List<String> completed = null;
    @SerializedName("game_questions_completed")
    private List<String> gameQuestionsCompleted = null;
    /**
     * Null, not zero, when the JSON has no coins_earned key.
     */
    @SerializedName("coins_earned")
    private Integer coinsEarned = null;
    @SerializedName("accuracyValues")
    private List<String> accuracyValues = null;
    /**
     * Only list here whose elements are not strings; each entry becomes a SyncDataAotItem.
     */
    @SerializedName("aot")
    private List<SyncDataAotItem> aot = null;
    @SerializedName("Progress")
    private List<String> progress = null;
    @SerializedName("UserDetails")
    private List<String> userDetails = null;
    @SerializedName("Badges")
    private List<String> badges = null;
    @SerializedName("paidCourse")
    private List<String> paidCourse = null;
    @SerializedName("voice")
    private List<String> voice = null;

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Boolean getSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(Boolean syncRequired) {
        this.syncRequired = syncRequired;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it also changes this
     * object's state.
     */
    public List<String> getSettings() {
        return settings;
    }

    public void setSettings(List<String> settings) {
        this.settings = settings;
    }

    public List<String> getCompleted() {
        return completed;
    }

    public void setCompleted(List<String> completed) {
        this.completed = completed;
    }

    public List<String> getGameQuestionsCompleted() {
        return gameQuestionsCompleted;
    }

    public void setGameQuestionsCompleted(List<String> gameQuestionsCompleted) {
        this.gameQuestionsCompleted = gameQuestionsCompleted;
    }

    public Integer getCoinsEarned() {
        return coinsEarned;
    }

    public void setCoinsEarned(Integer coinsEarned) {
        this.coinsEarned = coinsEarned;
    }

    public List<String> getAccuracyValues() {
        return accuracyValues;
    }

    public void setAccuracyValues(List<String> accuracyValues) {
        this.accuracyValues = accuracyValues;
    }

    public List<SyncDataAotItem> getAot() {
        return aot;
    }

    public void setAot(List<SyncDataAotItem> aot) {
        this.aot = aot;
    }

    public List<String> getProgress() {
        return progress;
    }

    public void setProgress(List<String> progress) {
        this.progress = progress;
    }

    public List<String> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(List<String> userDetails) {
        this.userDetails = userDetails;
    }

    public List<String> getBadges() {
        return badges;
    }

    public void setBadges(List<String> badges) {
        this.badges = badges;
    }

    public List<String> getPaidCourse() {
        return paidCourse;
    }

    public void setPaidCourse(List<String> paidCourse) {
        this.paidCourse = paidCourse;
    }

    public List<String> getVoice() {
        return voice;
    }

    public void setVoice(List<String> voice) {
        this.voice = voice;
    }

}
