/*
 * Wraps the list of session entries under "sessions"; getSessions returns the stored list itself,
 * so entries added to it join the model.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of PUT /sessions/{idUser}, also kept in TinyDB.
 */
public class SessionDetails {
    @SerializedName("sessions")
    private List<SessionDetailsSessionsItem> sessions = null;

    public List<SessionDetailsSessionsItem> getSessions() {
        return sessions;
    }

    public void setSessions(List<SessionDetailsSessionsItem> sessions) {
        this.sessions = sessions;
    }
}
