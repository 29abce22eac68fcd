/*
 * Describes one device entry as a Gson-mapped data object: version, model and carrier strings,
 * identifiers and tokens, and Boolean flags. Each field is read and replaced through a plain
 * getter and setter with no validation.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class UserRequestModelDevicesItem {
    @SerializedName("versionOS")
    private String versionOS = null;
    /**
     * Gson binds the field, not the accessors, so renaming getIsInstalled would not change the
     * JSON key isInstalled.
     */
    @SerializedName("isInstalled")
    private Boolean isInstalled = null;
    /**
     * The push and install flags are boxed, so a key missing from the JSON leaves null, which is
     * distinct from false.
     */
    @SerializedName("pushQuestions")
    private Boolean pushQuestions = null;
    @SerializedName("pushReminder")
    private Boolean pushReminder = null;
    @SerializedName("pushEnabled")
    private Boolean pushEnabled = null;
    @SerializedName("versionApp")
    private String versionApp = null;
    /**
     * Identifier and token strings are stored as received, with no format check, and are null when
     * their key is absent.
     */
    @SerializedName("idDevice")
    private String idDevice = null;
    @SerializedName("carrier")
    private String carrier = null;
    @SerializedName("iosToken")
    private String iosToken = null;
    @SerializedName("model")
    private String model = null;
    @SerializedName("idGCM")
    private String idGCM = null;
    /**
     * Unlike the camel-case keys around it, this key uses an underscore, so it must be written
     * exactly as version_updated_at.
     */
    @SerializedName("version_updated_at")
    private String versionUpdatedAt = null;

    /**
     * Getters return the field as is, so any field not set by Gson or a setter reads back as null.
     */
    public String getVersionOS() {
        return versionOS;
    }

    public void setVersionOS(String versionOS) {
        this.versionOS = versionOS;
    }

    public Boolean getIsInstalled() {
        return isInstalled;
    }

    public void setIsInstalled(Boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    public Boolean getPushQuestions() {
        return pushQuestions;
    }

    public void setPushQuestions(Boolean pushQuestions) {
        this.pushQuestions = pushQuestions;
    }

    public Boolean getPushReminder() {
        return pushReminder;
    }

    public void setPushReminder(Boolean pushReminder) {
        this.pushReminder = pushReminder;
    }

    public Boolean getPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(Boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getIosToken() {
        return iosToken;
    }

    public void setIosToken(String iosToken) {
        this.iosToken = iosToken;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getIdGCM() {
        return idGCM;
    }

    public void setIdGCM(String idGCM) {
        this.idGCM = idGCM;
    }

    public String getVersionUpdatedAt() {
        return versionUpdatedAt;
    }

    public void setVersionUpdatedAt(String versionUpdatedAt) {
        this.versionUpdatedAt = versionUpdatedAt;
    }

}
