/*
 * Holds four skill values as strings, mapped by Gson from same-named keys and left null when
 * absent; none is converted to a number here.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class GroupRequestUsersItemSkill {
  @SerializedName("reading")
  private String reading = null;

  @SerializedName("writing")
  private String writing = null;

  /**
   * Gson matches the key listining exactly as written, so the annotation and the payload must
   * agree on it.
   */
  @SerializedName("listining")
  private String listining = null;

  @SerializedName("speaking")
  private String speaking = null;

  public String getReading() {
    return reading;
  }

  public void setReading(String reading) {
    this.reading = reading;
  }

  public String getWriting() {
    return writing;
  }

  public void setWriting(String writing) {
    this.writing = writing;
  }

  public String getListining() {
    return listining;
  }

  public void setListining(String listining) {
    this.listining = listining;
  }

  public String getSpeaking() {
    return speaking;
  }

  public void setSpeaking(String speaking) {
    this.speaking = speaking;
  }

}
