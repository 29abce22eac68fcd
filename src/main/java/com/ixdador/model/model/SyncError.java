package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error of a sync reply.
 */
public class SyncError {
    @SerializedName("message")
    private String message = null;

    public String getMessage() {
        return message;
    }
}
