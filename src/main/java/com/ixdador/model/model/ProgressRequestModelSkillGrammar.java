/*
 * Wraps the per-skill accuracy entries under "accuracyOverTime". The getter returns the stored
 * list itself, so items added through it become part of the model.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Per-skill accuracy history.
 */
public class ProgressRequestModelSkillGrammar {
    @SerializedName("accuracyOverTime")
    private List<ProgressRequestModelSkillGrammarAccuracyOverTimeItem> accuracyOverTime = null;

    public List<ProgressRequestModelSkillGrammarAccuracyOverTimeItem> getAccuracyOverTime() {
        return accuracyOverTime;
    }

    public void setAccuracyOverTime(List<ProgressRequestModelSkillGrammarAccuracyOverTimeItem> accuracyOverTime) {
        this.accuracyOverTime = accuracyOverTime;
    }
}
