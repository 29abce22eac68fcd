/*
 * Carries one company's settings as read from a JSON payload: identity and access fields, feature
 * switches, counts, and nested lists and objects built from the CompanyData item types. Gson fills
 * each private field from the key named in its @SerializedName annotation, so a wire key can
 * differ from the field name, as company_name does from companyName. Every field starts as null
 * and stays null when its key is missing, so callers can tell an absent value from false or 0. The
 * accessors only read and write fields, with no checks, defaults or copies, so no call order is
 * required.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CompanyData {
  @SerializedName("status")
  private String status = null;

  /**
   * Gson matches on the annotation string, not the field name, so that string must stay equal to
   * the key the payload sends.
   */
  @SerializedName("company_name")
  private String companyName = null;

  @SerializedName("idCorporate")
  private String idCorporate = null;

  @SerializedName("difficulty")
  private String difficulty = null;

  /**
   * Flags like this are boxed Boolean, not boolean, so a missing key leaves null; code that
   * unboxes the getter result directly, as in an if test, throws NullPointerException when the key
   * was absent.
   */
  @SerializedName("isPhoneNumber_required")
  private Boolean isPhoneNumberRequired = null;

  @SerializedName("isEmail_required")
  private Boolean isEmailRequired = null;

  @SerializedName("access_code")
  private String accessCode = null;

  @SerializedName("company_logo")
  private String companyLogo = null;

  @SerializedName("isAssessment")
  private Boolean isAssessment = null;

  /**
   * Counts are boxed Integer for the same reason: null means the payload did not send the key,
   * which differs from a count of 0.
   */
  @SerializedName("no_of_resume")
  private Integer noOfResume = null;

  @SerializedName("no_of_email")
  private Integer noOfEmail = null;

  @SerializedName("accessibility")
  private Boolean accessibility = null;

  @SerializedName("chat")
  private Boolean chat = null;

  @SerializedName("placementAlternative")
  private Boolean placementAlternative = null;

  @SerializedName("placementAlternativeCareer")
  private String placementAlternativeCareer = null;

  @SerializedName("isCertificateNeeded")
  private Boolean isCertificateNeeded = null;

  @SerializedName("isVideoTipsNeeded")
  private Boolean isVideoTipsNeeded = null;

  @SerializedName("isNewsCompNeeded")
  private Boolean isNewsCompNeeded = null;

  @SerializedName("isVideoCompNeeded")
  private Boolean isVideoCompNeeded = null;

  @SerializedName("isPlacementNeeded")
  private Boolean isPlacementNeeded = null;

  @SerializedName("isResumeNeeded")
  private Boolean isResumeNeeded = null;

  @SerializedName("isPracticeNeeded")
  private Boolean isPracticeNeeded = null;

  @SerializedName("isInterviewNeeded")
  private Boolean isInterviewNeeded = null;

  /**
   * An empty JSON array gives an empty list while a missing key leaves null, so callers need both
   * checks before iterating.
   */
  @SerializedName("practiceContent")
  private List<String> practiceContent = null;

  /**
   * Each object in the custom_field array becomes one CompanyDataCustomFieldItem, mapped by that
   * class's own annotations.
   */
  @SerializedName("custom_field")
  private List<CompanyDataCustomFieldItem> customField = null;

  /**
   * Each element pairs a career name with a Boolean through CompanyDataCareerUnlockedItem.
   */
  @SerializedName("career_unlocked")
  private List<CompanyDataCareerUnlockedItem> careerUnlocked = null;

  /**
   * Three levels deep: an outer list of groups, each group a list of string-to-string maps, so the
   * payload must be an array of arrays of flat objects; for example [[{"a":"1"}],[]] yields two
   * groups, the first holding one map and the second empty.
   */
  @SerializedName("setIdListMultiple")
  private List<List<Map<String, String>>> setIdListMultiple = null;

  @SerializedName("placementMap")
  private List<CompanyDataPlacementMapItem> placementMap = null;

  @SerializedName("allLevelsUnlocked")
  private Boolean allLevelsUnlocked = null;

  /**
   * This Boolean is keyed isBlocked and is separate from the Blocked object below; Gson treats the
   * two keys as distinct members.
   */
  @SerializedName("isBlocked")
  private Boolean isBlocked = null;

  @SerializedName("disable_endtest")
  private Boolean disableEndtest = null;

  @SerializedName("changeCareer")
  private Boolean changeCareer = null;

  /**
   * Gson matches keys case-sensitively, so this needs Blocked with a capital B, and a payload
   * sending lower-case blocked leaves it null.
   */
  @SerializedName("Blocked")
  private CompanyDataBlocked blocked = null;

  /**
   * Like every accessor here, returns the stored value with no defaulting, so null comes back when
   * the key was absent.
   */
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getCompanyName() {
    return companyName;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public String getIdCorporate() {
    return idCorporate;
  }

  public void setIdCorporate(String idCorporate) {
    this.idCorporate = idCorporate;
  }

  public String getDifficulty() {
    return difficulty;
  }

  public void setDifficulty(String difficulty) {
    this.difficulty = difficulty;
  }

  public Boolean getIsPhoneNumberRequired() {
    return isPhoneNumberRequired;
  }

  public void setIsPhoneNumberRequired(Boolean isPhoneNumberRequired) {
    this.isPhoneNumberRequired = isPhoneNumberRequired;
  }

  public Boolean getIsEmailRequired() {
    return isEmailRequired;
  }

  public void setIsEmailRequired(Boolean isEmailRequired) {
    this.isEmailRequired = isEmailRequired;
  }

  public String getAccessCode() {
    return accessCode;
  }

  public void setAccessCode(String accessCode) {
    this.accessCode = accessCode;
  }

  public String getCompanyLogo() {
    return companyLogo;
  }

  public void setCompanyLogo(String companyLogo) {
    this.companyLogo = companyLogo;
  }

  public Boolean getIsAssessment() {
    return isAssessment;
  }

  public void setIsAssessment(Boolean isAssessment) {
    this.isAssessment = isAssessment;
  }

  public Integer getNoOfResume() {
    return noOfResume;
  }

  public void setNoOfResume(Integer noOfResume) {
    this.noOfResume = noOfResume;
  }

  public Integer getNoOfEmail() {
    return noOfEmail;
  }

  public void setNoOfEmail(Integer noOfEmail) {
    this.noOfEmail = noOfEmail;
  }

  public Boolean getAccessibility() {
    return accessibility;
  }

  public void setAccessibility(Boolean accessibility) {
    this.accessibility = accessibility;
  }

  public Boolean getChat() {
    return chat;
  }

  public void setChat(Boolean chat) {
    this.chat = chat;
  }

  public Boolean getPlacementAlternative() {
    return placementAlternative;
  }

  public void setPlacementAlternative(Boolean placementAlternative) {
    this.placementAlternative = placementAlternative;
  }

  public String getPlacementAlternativeCareer() {
    return placementAlternativeCareer;
  }

  public void setPlacementAlternativeCareer(String placementAlternativeCareer) {
    this.placementAlternativeCareer = placementAlternativeCareer;
  }

  public Boolean getIsCertificateNeeded() {
    return isCertificateNeeded;
  }

  public void setIsCertificateNeeded(Boolean isCertificateNeeded) {
    this.isCertificateNeeded = isCertificateNeeded;
  }

  public Boolean getIsVideoTipsNeeded() {
    return isVideoTipsNeeded;
  }

  public void setIsVideoTipsNeeded(Boolean isVideoTipsNeeded) {
    this.isVideoTipsNeeded = isVideoTipsNeeded;
  }

  public Boolean getIsNewsCompNeeded() {
    return isNewsCompNeeded;
  }

  public void setIsNewsCompNeeded(Boolean isNewsCompNeeded) {
    this.isNewsCompNeeded = isNewsCompNeeded;
  }

  public Boolean getIsVideoCompNeeded() {
    return isVideoCompNeeded;
  }

  public void setIsVideoCompNeeded(Boolean isVideoCompNeeded) {
    this.isVideoCompNeeded = isVideoCompNeeded;
  }

  public Boolean getIsPlacementNeeded() {
    return isPlacementNeeded;
  }

  public void setIsPlacementNeeded(Boolean isPlacementNeeded) {
    this.isPlacementNeeded = isPlacementNeeded;
  }

  public Boolean getIsResumeNeeded() {
    return isResumeNeeded;
  }

  public void setIsResumeNeeded(Boolean isResumeNeeded) {
    this.isResumeNeeded = isResumeNeeded;
  }

  public Boolean getIsPracticeNeeded() {
    return isPracticeNeeded;
  }

  public void setIsPracticeNeeded(Boolean isPracticeNeeded) {
    this.isPracticeNeeded = isPracticeNeeded;
  }

  public Boolean getIsInterviewNeeded() {
    return isInterviewNeeded;
  }

  public void setIsInterviewNeeded(Boolean isInterviewNeeded) {
    this.isInterviewNeeded = isInterviewNeeded;
  }

  /**
   * Returns the list reference itself, not a copy, so a caller's changes to it show up in this
   * object; the setter likewise keeps the caller's list.
   */
  public List<String> getPracticeContent() {
    return practiceContent;
  }

  public void setPracticeContent(List<String> practiceContent) {
    this.practiceContent = practiceContent;
  }

  public List<CompanyDataCustomFieldItem> getCustomField() {
    return customField;
  }

  public void setCustomField(List<CompanyDataCustomFieldItem> customField) {
    this.customField = customField;
  }

  public List<CompanyDataCareerUnlockedItem> getCareerUnlocked() {
    return careerUnlocked;
  }

  public void setCareerUnlocked(List<CompanyDataCareerUnlockedItem> careerUnlocked) {
    this.careerUnlocked = careerUnlocked;
  }

  public List<List<Map<String, String>>> getSetIdListMultiple() {
    return setIdListMultiple;
  }

  public void setSetIdListMultiple(List<List<Map<String, String>>> setIdListMultiple) {
    this.setIdListMultiple = setIdListMultiple;
  }

  public List<CompanyDataPlacementMapItem> getPlacementMap() {
    return placementMap;
  }

  public void setPlacementMap(List<CompanyDataPlacementMapItem> placementMap) {
    this.placementMap = placementMap;
  }

  public Boolean getAllLevelsUnlocked() {
    return allLevelsUnlocked;
  }

  public void setAllLevelsUnlocked(Boolean allLevelsUnlocked) {
    this.allLevelsUnlocked = allLevelsUnlocked;
  }

  public Boolean getIsBlocked() {
    return isBlocked;
  }

  public void setIsBlocked(Boolean isBlocked) {
    this.isBlocked = isBlocked;
  }

  public Boolean getDisableEndtest() {
    return disableEndtest;
  }

  public void setDisableEndtest(Boolean disableEndtest) {
    this.disableEndtest = disableEndtest;
  }

  public Boolean getChangeCareer() {
    return changeCareer;
  }

  public void setChangeCareer(Boolean changeCareer) {
    this.changeCareer = changeCareer;
  }

  public CompanyDataBlocked getBlocked() {
    return blocked;
  }

  /**
   * Passing null clears the nested object, giving the same state as a payload without the Blocked
   * key.
   */
  public void setBlocked(CompanyDataBlocked blocked) {
    this.blocked = blocked;
  }

}
