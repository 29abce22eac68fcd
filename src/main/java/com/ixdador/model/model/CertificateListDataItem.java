/*
 * Read-only Gson mapping of one certificate's level, grade, status and super-verified flag. Any
 * field whose key is missing from the JSON keeps its null initializer.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * One certificate.
 */
public class CertificateListDataItem {
    @SerializedName("level")
    private String level = null;
    @SerializedName("grade")
    private String grade = null;
    @SerializedName("status")
    private String status = null;
    /**
     * This is a boxed Boolean, so callers must handle null before unboxing it.
     */
    @SerializedName("isSuperverified")
    private Boolean isSuperverified = null;

    public String getLevel() {
        return level;
    }

    public String getGrade() {
        return grade;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getIsSuperverified() {
        return isSuperverified;
    }
}
