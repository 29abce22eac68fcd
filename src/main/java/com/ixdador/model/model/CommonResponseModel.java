package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply shared by the PUT calls: status "success" with data, or an error.
 */
public class CommonResponseModel {
    @SerializedName("status")
    private String status = null;
    @SerializedName("data")
    private CommonResponseModelData data = null;
    @SerializedName("error")
    private CommonResponseModelError error = null;

    public String getStatus() {
        return status;
    }

    public CommonResponseModelData getData() {
        return data;
    }

    public CommonResponseModelError getError() {
        return error;
    }
}
