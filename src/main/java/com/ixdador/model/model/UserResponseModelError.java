package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error of a users reply; type "VersionMismatch" asks for an app update.
 */
public class UserResponseModelError {
    @SerializedName("message")
    private String message = null;
    @SerializedName("type")
    private String type = null;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
