/*
 * Holds the error text that Gson reads from the reply's message key, or null if that key is
 * absent.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error of a common reply.
 */
public class CommonResponseModelError {
    @SerializedName("message")
    private String message = null;

    public String getMessage() {
        return message;
    }
}
