/*
 * Holds a user id and a list of detail items read from JSON by Gson through the annotated keys,
 * with either field left null when its key is absent.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinTracker {
  @SerializedName("idUser")
  private String idUser = null;

  @SerializedName("details")
  private List<CoinTrackerDetailsItem> details = null;

  public String getIdUser() {
    return idUser;
  }

  public void setIdUser(String idUser) {
    this.idUser = idUser;
  }

  public List<CoinTrackerDetailsItem> getDetails() {
    return details;
  }

  public void setDetails(List<CoinTrackerDetailsItem> details) {
    this.details = details;
  }

}
