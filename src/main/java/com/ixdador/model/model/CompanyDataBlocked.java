/*
 * Holds the nested Blocked object of CompanyData: counts of days, reviews, sets and cycles, a
 * start time, a Boolean, and a list of course start dates. Gson fills each field from its
 * annotated key and leaves null any that the payload omits.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyDataBlocked {
  @SerializedName("days")
  private Integer days = null;

  @SerializedName("no_reviews")
  private Integer noReviews = null;

  @SerializedName("no_sets")
  private Integer noSets = null;

  @SerializedName("no_cycles")
  private Integer noCycles = null;

  /**
   * The time is kept as the raw string from the payload; nothing here parses it, so its format is
   * whatever the payload sends.
   */
  @SerializedName("start_time")
  private String startTime = null;

  @SerializedName("different_boading_time")
  private Boolean differentBoadingTime = null;

  /**
   * The dates stay strings in the payload's array order; an empty array gives an empty list, a
   * missing key null.
   */
  @SerializedName("course_start_dates")
  private List<String> courseStartDates = null;

  public Integer getDays() {
    return days;
  }

  public void setDays(Integer days) {
    this.days = days;
  }

  public Integer getNoReviews() {
    return noReviews;
  }

  public void setNoReviews(Integer noReviews) {
    this.noReviews = noReviews;
  }

  public Integer getNoSets() {
    return noSets;
  }

  public void setNoSets(Integer noSets) {
    this.noSets = noSets;
  }

  public Integer getNoCycles() {
    return noCycles;
  }

  public void setNoCycles(Integer noCycles) {
    this.noCycles = noCycles;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public Boolean getDifferentBoadingTime() {
    return differentBoadingTime;
  }

  public void setDifferentBoadingTime(Boolean differentBoadingTime) {
    this.differentBoadingTime = differentBoadingTime;
  }

  public List<String> getCourseStartDates() {
    return courseStartDates;
  }

  public void setCourseStartDates(List<String> courseStartDates) {
    this.courseStartDates = courseStartDates;
  }

}
