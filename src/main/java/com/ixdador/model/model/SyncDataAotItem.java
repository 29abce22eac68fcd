package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One skill's accuracy over time in a sync reply.
 */
public class SyncDataAotItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("value")
    private List<Integer> value = null;

    public String getName() {
        return name;
    }

    public List<Integer> getValue() {
        return value;
    }
}
