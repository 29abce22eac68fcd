/*
 * Wraps a sync exchange: setData fills the body, and the reply's status, data and error are read
 * back; status and error have no setters.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body and reply of POST /sync/{id}.
 */
public class Sync {
    @SerializedName("status")
    private String status = null;
    @SerializedName("data")
    private SyncData data = null;
    @SerializedName("error")
    private SyncError error = null;

    public String getStatus() {
        return status;
    }

    public SyncData getData() {
        return data;
    }

    public void setData(SyncData data) {
        this.data = data;
    }

    public SyncError getError() {
        return error;
    }
}
