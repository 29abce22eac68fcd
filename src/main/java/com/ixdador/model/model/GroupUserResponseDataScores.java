/*
 * Holds integer scores by category, read by Gson from capitalised keys and left null when a key is
 * absent. Unlike the ScoresCurrent classes it also carries an Interview key, and its fields are
 * declared in alphabetical key order, which does not affect how Gson matches keys on reading.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class GroupUserResponseDataScores {
  @SerializedName("BPO")
  private Integer BPO = null;

  @SerializedName("Email")
  private Integer email = null;

  @SerializedName("General")
  private Integer general = null;

  @SerializedName("Hospitality")
  private Integer hospitality = null;

  @SerializedName("Interview")
  private Integer interview = null;

  @SerializedName("Other")
  private Integer other = null;

  @SerializedName("Retail")
  private Integer retail = null;

  /**
   * Total is stored as received; nothing here sums the category fields or checks them against it,
   * so a payload may send a Total that differs from their sum.
   */
  @SerializedName("Total")
  private Integer total = null;

  public Integer getBPO() {
    return BPO;
  }

  public void setBPO(Integer bPO) {
    this.BPO = bPO;
  }

  public Integer getEmail() {
    return email;
  }

  public void setEmail(Integer email) {
    this.email = email;
  }

  public Integer getGeneral() {
    return general;
  }

  public void setGeneral(Integer general) {
    this.general = general;
  }

  public Integer getHospitality() {
    return hospitality;
  }

  public void setHospitality(Integer hospitality) {
    this.hospitality = hospitality;
  }

  public Integer getInterview() {
    return interview;
  }

  public void setInterview(Integer interview) {
    this.interview = interview;
  }

  public Integer getOther() {
    return other;
  }

  public void setOther(Integer other) {
    this.other = other;
  }

  public Integer getRetail() {
    return retail;
  }

  public void setRetail(Integer retail) {
    this.retail = retail;
  }

  public Integer getTotal() {
    return total;
  }

  public void setTotal(Integer total) {
    this.total = total;
  }

}
