/*
 * Describes one session: name, device id, start and end times, and network type and speed, set
 * field by field; only name and timeStart can be read back.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One app session.
 */
public class SessionDetailsSessionsItem {
    @SerializedName("name")
    private String name = null;
    @SerializedName("idDevice")
    private String idDevice = null;
    /**
     * A String; text in Constants.getCurrentTime's format can be turned into epoch seconds by
     * getTimeInEPOC, which gives 0 for other text.
     */
    @SerializedName("timeStart")
    private String timeStart = null;
    @SerializedName("timeEnd")
    private String timeEnd = null;
    @SerializedName("networkType")
    private String networkType = null;
    /**
     * Boxed, so an item with no speed set keeps null rather than zero.
     */
    @SerializedName("networkSpeed")
    private BigDecimal networkSpeed = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setNetworkSpeed(BigDecimal networkSpeed) {
        this.networkSpeed = networkSpeed;
    }
}
