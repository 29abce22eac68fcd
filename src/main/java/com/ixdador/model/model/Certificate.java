/*
 * Gson ties each field to the JSON key in its @SerializedName, so fields can be renamed without
 * changing the keys. The caller fills the five outgoing fields through setters, and nothing here
 * reads them back.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body and reply of POST /certificates/generate.
 */
public class Certificate {
    @SerializedName("email")
    private String email = null;
    @SerializedName("content")
    private String content = null;
    @SerializedName("idUser")
    private String idUser = null;
    @SerializedName("template")
    private String template = null;
    @SerializedName("level")
    private String level = null;
    /**
     * This field has no setter, so only Gson fills it, from the reply. It stays null if the reply
     * has no status key.
     */
    @SerializedName("status")
    private String status = null;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getStatus() {
        return status;
    }
}
