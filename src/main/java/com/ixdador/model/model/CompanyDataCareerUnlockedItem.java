/*
 * Maps one element of the career_unlocked array, a career string with a Boolean value, each left
 * null when the payload omits its key.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class CompanyDataCareerUnlockedItem {
  @SerializedName("career")
  private String career = null;

  @SerializedName("value")
  private Boolean value = null;

  public String getCareer() {
    return career;
  }

  public void setCareer(String career) {
    this.career = career;
  }

  public Boolean getValue() {
    return value;
  }

  public void setValue(Boolean value) {
    this.value = value;
  }

}
