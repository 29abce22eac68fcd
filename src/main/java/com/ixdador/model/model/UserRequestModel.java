/*
 * Holds the user profile the app sends: name and contacts, login ids, flags, devices, app level
 * details, location and referral count. Every field has a setter, but only name, e-mail, phone,
 * gender, picture, login ids, authentication and app level details have getters, so the rest can
 * be written but not read back here.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * Request body of POST /users and PUT /users/{id}, also kept in TinyDB. Every field is
 * boxed and starts as null, so an untouched model serialises to {}.
 */
public class UserRequestModel {
    @SerializedName("firstName")
    private String firstName = null;
    @SerializedName("email")
    private String email = null;
    @SerializedName("phoneNumber")
    private String phoneNumber = null;
    @SerializedName("gender")
    private String gender = null;
    @SerializedName("profilePic")
    private String profilePic = null;
    @SerializedName("idFacebook")
    private String idFacebook = null;
    @SerializedName("idGoogle")
    private String idGoogle = null;
    /**
     * getIsAuthenticated returns null, not false, until set, so unboxing it straight into a
     * boolean throws a NullPointerException.
     */
    @SerializedName("isAuthenticated")
    private Boolean isAuthenticated = null;
    /**
     * setDevices keeps the caller's list reference, and there is no getter, so later changes to
     * that list show up when the model is serialised.
     */
    @SerializedName("devices")
    private List<UserRequestModelDevicesItem> devices = null;
    /**
     * getAppLevelInfo returns the stored object itself, so edits made through it change this
     * model.
     */
    @SerializedName("appLevelInfo")
    private UserRequestModelAppLevelInfo appLevelInfo = null;
    @SerializedName("isGeneralApp")
    private Boolean isGeneralApp = null;
    @SerializedName("idCorporate")
    private String idCorporate = null;
    /**
     * phoneVerified, reciveOffers and ageAbove18 are boxed like isAuthenticated, so each can be
     * true, false or unset.
     */
    @SerializedName("phoneVerified")
    private Boolean phoneVerified = null;
    /**
     * The key is spelled "reciveOffers" exactly as in the annotation; a corrected spelling would
     * send a different key.
     */
    @SerializedName("reciveOffers")
    private Boolean reciveOffers = null;
    @SerializedName("ageAbove18")
    private Boolean ageAbove18 = null;
    @SerializedName("country")
    private String country = null;
    @SerializedName("city")
    private String city = null;
    @SerializedName("state")
    private String state = null;
    @SerializedName("postal")
    private String postal = null;
    /**
     * Gson writes a BigDecimal as a JSON number with the digits it holds, so coordinates are not
     * rounded through a double here.
     */
    @SerializedName("latitude")
    private BigDecimal latitude = null;
    @SerializedName("longitude")
    private BigDecimal longitude = null;
    /**
     * Boxed, so zero referrals and an unset count differ: 0 is written as 0, while null is left
     * out like other untouched fields.
     */
    @SerializedName("noReferrals")
    private Integer noReferrals = null;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    public String getIdGoogle() {
        return idGoogle;
    }

    public void setIdGoogle(String idGoogle) {
        this.idGoogle = idGoogle;
    }

    public Boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(Boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public void setDevices(List<UserRequestModelDevicesItem> devices) {
        this.devices = devices;
    }

    public UserRequestModelAppLevelInfo getAppLevelInfo() {
        return appLevelInfo;
    }

    public void setAppLevelInfo(UserRequestModelAppLevelInfo appLevelInfo) {
        this.appLevelInfo = appLevelInfo;
    }

    public void setIsGeneralApp(Boolean isGeneralApp) {
        this.isGeneralApp = isGeneralApp;
    }

    public void setIdCorporate(String idCorporate) {
        this.idCorporate = idCorporate;
    }

    public void setPhoneVerified(Boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setReciveOffers(Boolean reciveOffers) {
        this.reciveOffers = reciveOffers;
    }

    public void setAgeAbove18(Boolean ageAbove18) {
        this.ageAbove18 = ageAbove18;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public void setNoReferrals(Integer noReferrals) {
        this.noReferrals = noReferrals;
    }
}
