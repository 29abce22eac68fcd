/*
 * Holds integer scores keyed by capitalised category names, Total among them, filled by Gson from
 * the annotated keys, with null for any the payload omits. Nothing here computes Total or checks
 * it against the other fields; it is whatever the payload sends.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class GroupRequestUsersItemScoresCurrent {
  @SerializedName("Total")
  private Integer total = null;

  @SerializedName("General")
  private Integer general = null;

  @SerializedName("Hospitality")
  private Integer hospitality = null;

  @SerializedName("Retail")
  private Integer retail = null;

  /**
   * The field is named BPO and its setter parameter bPO; the JSON key is the same upper-case BPO,
   * and Gson matches keys case-sensitively.
   */
  @SerializedName("BPO")
  private Integer BPO = null;

  @SerializedName("Email")
  private Integer email = null;

  @SerializedName("Other")
  private Integer other = null;

  public Integer getTotal() {
    return total;
  }

  public void setTotal(Integer total) {
    this.total = total;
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

  public Integer getRetail() {
    return retail;
  }

  public void setRetail(Integer retail) {
    this.retail = retail;
  }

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

  public Integer getOther() {
    return other;
  }

  public void setOther(Integer other) {
    this.other = other;
  }

}
