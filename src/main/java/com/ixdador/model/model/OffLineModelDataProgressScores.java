/*
 * Gson model of nine boxed integer scores keyed by capitalised names; compared with the
 * current-set and job-designation models, it adds Other and Total. Each accessor only gets or sets
 * one field.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class OffLineModelDataProgressScores {
    /**
     * Null here means the key was absent, not a score of 0; add these values with a null check,
     * since unboxing null throws NullPointerException.
     */
    @SerializedName("BPO")
    private Integer BPO = null;

    @SerializedName("Custom")
    private Integer custom = null;

    @SerializedName("Email")
    private Integer email = null;

    @SerializedName("General")
    private Integer general = null;

    @SerializedName("Hospitality")
    private Integer hospitality = null;

    @SerializedName("Interview")
    private Integer interview = null;

    /**
     * Other has no counterpart in the sibling category models, so code that maps categories across
     * them must handle it separately.
     */
    @SerializedName("Other")
    private Integer other = null;

    @SerializedName("Retail")
    private Integer retail = null;

    /**
     * Total is just another stored field read from the JSON, and no code here sums the other eight
     * into it, so setting a category score leaves Total unchanged: for example, calling
     * setRetail(5) when Total is 10 still leaves getTotal() returning 10.
     */
    @SerializedName("Total")
    private Integer total = null;

    /**
     * Get bPO
     *
     * @return BPO
     **/

    public Integer getBPO() {
        return BPO;
    }

    public void setBPO(Integer bPO) {
        this.BPO = bPO;
    }

    /**
     * Get custom
     *
     * @return custom
     **/

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    /**
     * Get email
     *
     * @return email
     **/

    public Integer getEmail() {
        return email;
    }

    public void setEmail(Integer email) {
        this.email = email;
    }

    /**
     * Get general
     *
     * @return general
     **/

    public Integer getGeneral() {
        return general;
    }

    public void setGeneral(Integer general) {
        this.general = general;
    }

    /**
     * Get hospitality
     *
     * @return hospitality
     **/

    public Integer getHospitality() {
        return hospitality;
    }

    public void setHospitality(Integer hospitality) {
        this.hospitality = hospitality;
    }

    /**
     * Get interview
     *
     * @return interview
     **/

    public Integer getInterview() {
        return interview;
    }

    public void setInterview(Integer interview) {
        this.interview = interview;
    }

    /**
     * Get other
     *
     * @return other
     **/

    public Integer getOther() {
        return other;
    }

    public void setOther(Integer other) {
        this.other = other;
    }

    /**
     * Get retail
     *
     * @return retail
     **/

    public Integer getRetail() {
        return retail;
    }

    public void setRetail(Integer retail) {
        this.retail = retail;
    }

    /**
     * Get total
     *
     * @return total
     **/

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }


}
