/*
 * Gson model with the same seven capitalised keys and String fields as
 * OffLineModelDataProgressCurrentSet, here read from a separate nested object; each accessor only
 * returns or stores its field, and absent keys stay null.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class OffLineModelDataProgressJobDesignation {
    @SerializedName("BPO")
    private String BPO = null;

    @SerializedName("Custom")
    private String custom = null;

    @SerializedName("Email")
    private String email = null;

    /**
     * Values are raw strings; nothing here restricts them to a known set, so any text in the JSON
     * is kept.
     */
    @SerializedName("General")
    private String general = null;

    @SerializedName("Hospitality")
    private String hospitality = null;

    @SerializedName("Interview")
    private String interview = null;

    @SerializedName("Retail")
    private String retail = null;

    /**
     * Get bPO
     *
     * @return BPO
     **/

    public String getBPO() {
        return BPO;
    }

    /**
     * Writes the BPO field from a parameter named bPO, with no trimming or validation.
     */
    public void setBPO(String bPO) {
        this.BPO = bPO;
    }

    /**
     * Get custom
     *
     * @return custom
     **/

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    /**
     * Get email
     *
     * @return email
     **/

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get general
     *
     * @return general
     **/

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    /**
     * Get hospitality
     *
     * @return hospitality
     **/

    public String getHospitality() {
        return hospitality;
    }

    public void setHospitality(String hospitality) {
        this.hospitality = hospitality;
    }

    /**
     * Get interview
     *
     * @return interview
     **/

    public String getInterview() {
        return interview;
    }

    public void setInterview(String interview) {
        this.interview = interview;
    }

    /**
     * Get retail
     *
     * @return retail
     **/

    public String getRetail() {
        return retail;
    }

    public void setRetail(String retail) {
        this.retail = retail;
    }


}
