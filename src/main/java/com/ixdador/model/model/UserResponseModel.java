package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /users and GET /users: status "success" with data, or an error.
 */
public class UserResponseModel {
    @SerializedName("status")
    private String status = null;
    @SerializedName("data")
    private UserResponseModelData data = null;
    @SerializedName("error")
    private UserResponseModelError error = null;

    public String getStatus() {
        return status;
    }

    public UserResponseModelData getData() {
        return data;
    }

    public UserResponseModelError getError() {
        return error;
    }
}
