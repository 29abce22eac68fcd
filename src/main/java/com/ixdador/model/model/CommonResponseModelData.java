package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Data of a common reply: the record's id and when the server saved it.
 */
public class CommonResponseModelData {
    @SerializedName("id")
    private String id = null;
    @SerializedName("updated_at")
    private String updatedAt = null;

    public String getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
