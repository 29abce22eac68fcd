/*
 * Groups app-level user preferences as a Gson-mapped data object: three string values plus a
 * nested UserRequestModelAppLevelInfoSkillPreference that Gson builds from the skillPreference
 * JSON object.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class UserRequestModelAppLevelInfo {
    /**
     * Stored as a string exactly as sent; no time parsing is done here.
     */
    @SerializedName("intimationTime")
    private String intimationTime = null;
    /**
     * Null when the key is absent, so callers must check it before reading any skill value.
     */
    @SerializedName("skillPreference")
    private UserRequestModelAppLevelInfoSkillPreference skillPreference = null;
    @SerializedName("language")
    private String language = null;
    @SerializedName("desiredTimeSpent")
    private String desiredTimeSpent = null;

    public String getIntimationTime() {
        return intimationTime;
    }

    public void setIntimationTime(String intimationTime) {
        this.intimationTime = intimationTime;
    }

    public UserRequestModelAppLevelInfoSkillPreference getSkillPreference() {
        return skillPreference;
    }

    public void setSkillPreference(UserRequestModelAppLevelInfoSkillPreference skillPreference) {
        this.skillPreference = skillPreference;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDesiredTimeSpent() {
        return desiredTimeSpent;
    }

    public void setDesiredTimeSpent(String desiredTimeSpent) {
        this.desiredTimeSpent = desiredTimeSpent;
    }

}
