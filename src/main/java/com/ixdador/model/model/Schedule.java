/*
 * Gathers the details of a booked interview through setters only; Gson writes each field under the
 * key in its annotation, and any field left unset stays null.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of POST /interview/schedule: a booked mock interview.
 */
public class Schedule {
    /**
     * There are no getters, so a built Schedule can only be serialised, not inspected.
     */
    @SerializedName("idUser")
    private String idUser = null;
    @SerializedName("firstName")
    private String firstName = null;
    @SerializedName("email")
    private String email = null;
    @SerializedName("phoneNumber")
    private String phoneNumber = null;
    /**
     * Every field here is a plain String, including level, status and startTime; nothing checks
     * their text, so callers decide its format.
     */
    @SerializedName("level")
    private String level = null;
    @SerializedName("status")
    private String status = null;
    @SerializedName("startTime")
    private String startTime = null;

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
