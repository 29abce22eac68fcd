/*
 * Plain data holder that Gson fills from a JSON object: each field's @SerializedName gives the
 * JSON key it reads and writes, and every getter and setter just returns or stores the field with
 * no checks, copies or derived values. Scalars are boxed, so a key missing from the JSON leaves
 * null rather than 0, and callers must null-check before unboxing. The nested user object and the
 * item lists are separate model types parsed the same way, and nothing in this class ties the
 * counts, ranks or lists to one another.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class LeaderboardData {
    /**
     * Typed as Map<String, Object>, so Gson builds it from any JSON object; with Object values,
     * JSON numbers arrive as Double, nested objects as maps and arrays as lists, so callers must
     * cast each entry.
     */
    @SerializedName("percentage")
    private Map<String, Object> percentage = null;

    @SerializedName("language")
    private Integer language = null;

    @SerializedName("career")
    private Integer career = null;

    @SerializedName("facebook")
    private Integer facebook = null;

    /**
     * Boxed Integer: null means the key was absent or null in the JSON, which is distinct from a
     * rank of 0; a fractional or out-of-range number makes the Gson parse fail instead of
     * truncating.
     */
    @SerializedName("rank")
    private Integer rank = null;

    /**
     * The JSON key is corp_rank while the field is corpRank; renaming the field is harmless, but
     * changing the annotation string changes which key is read and written.
     */
    @SerializedName("corp_rank")
    private Integer corpRank = null;

    @SerializedName("idCorporate")
    private String idCorporate = null;

    @SerializedName("user")
    private LeaderboardDataUser user = null;

    /**
     * The element type fixes which model class Gson builds for each array entry; a missing key
     * leaves the list null, not empty, so iterate only after a null check.
     */
    @SerializedName("general")
    private List<LeaderboardDataGeneralItem> general = null;

    @SerializedName("languageList")
    private List<LeaderboardDataLanguageListItem> languageList = null;

    @SerializedName("careerList")
    private List<LeaderboardDataCareerListItem> careerList = null;

    @SerializedName("idCorporateList")
    private List<LeaderboardDataIdCorporateListItem> idCorporateList = null;

    /**
     * Each next5 list has its own item type, and nothing here limits its size to five: the count
     * is whatever the JSON array holds.
     */
    @SerializedName("next5")
    private List<LeaderboardDataNext5Item> next5 = null;

    @SerializedName("next5language")
    private List<LeaderboardDataNext5languageItem> next5language = null;

    @SerializedName("facebookList")
    private List<LeaderboardDataFacebookListItem> facebookList = null;

    @SerializedName("next5career")
    private List<LeaderboardDataNext5careerItem> next5career = null;

    @SerializedName("next5idCorporate")
    private List<LeaderboardDataNext5idCorporateItem> next5idCorporate = null;

    /**
     * Get percentage
     *
     * @return percentage
     **/

    public Map<String, Object> getPercentage() {
        // Returns the stored map itself, so changes made through it show up in this object.
        return percentage;
    }

    public void setPercentage(Map<String, Object> percentage) {
        this.percentage = percentage;
    }

    /**
     * Get language
     *
     * @return language
     **/

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    /**
     * Get career
     *
     * @return career
     **/

    public Integer getCareer() {
        return career;
    }

    public void setCareer(Integer career) {
        this.career = career;
    }

    /**
     * Get facebook
     *
     * @return facebook
     **/

    public Integer getFacebook() {
        return facebook;
    }

    public void setFacebook(Integer facebook) {
        this.facebook = facebook;
    }

    /**
     * Get rank
     *
     * @return rank
     **/

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * Get corpRank
     *
     * @return corpRank
     **/

    public Integer getCorpRank() {
        return corpRank;
    }

    public void setCorpRank(Integer corpRank) {
        this.corpRank = corpRank;
    }

    /**
     * Get idCorporate
     *
     * @return idCorporate
     **/

    public String getIdCorporate() {
        return idCorporate;
    }

    public void setIdCorporate(String idCorporate) {
        this.idCorporate = idCorporate;
    }

    /**
     * Get user
     *
     * @return user
     **/

    public LeaderboardDataUser getUser() {
        return user;
    }

    public void setUser(LeaderboardDataUser user) {
        this.user = user;
    }

    /**
     * Get general
     *
     * @return general
     **/

    public List<LeaderboardDataGeneralItem> getGeneral() {
        // Returns the list reference held, not a copy; sorting or adding to it alters this
        // object's state.
        return general;
    }

    /**
     * Stores the given reference as is; passing null clears the field, and later changes to the
     * caller's list are visible here.
     */
    public void setGeneral(List<LeaderboardDataGeneralItem> general) {
        this.general = general;
    }

    /**
     * Get languageList
     *
     * @return languageList
     **/

    public List<LeaderboardDataLanguageListItem> getLanguageList() {
        return languageList;
    }

    public void setLanguageList(List<LeaderboardDataLanguageListItem> languageList) {
        this.languageList = languageList;
    }

    /**
     * Get careerList
     *
     * @return careerList
     **/

    public List<LeaderboardDataCareerListItem> getCareerList() {
        return careerList;
    }

    public void setCareerList(List<LeaderboardDataCareerListItem> careerList) {
        this.careerList = careerList;
    }

    /**
     * Get idCorporateList
     *
     * @return idCorporateList
     **/

    public List<LeaderboardDataIdCorporateListItem> getIdCorporateList() {
        return idCorporateList;
    }

    public void setIdCorporateList(List<LeaderboardDataIdCorporateListItem> idCorporateList) {
        this.idCorporateList = idCorporateList;
    }

    /**
     * Get next5
     *
     * @return next5
     **/

    public List<LeaderboardDataNext5Item> getNext5() {
        return next5;
    }

    public void setNext5(List<LeaderboardDataNext5Item> next5) {
        this.next5 = next5;
    }

    /**
     * Get next5language
     *
     * @return next5language
     **/

    public List<LeaderboardDataNext5languageItem> getNext5language() {
        return next5language;
    }

    public void setNext5language(List<LeaderboardDataNext5languageItem> next5language) {
        this.next5language = next5language;
    }

    /**
     * Get facebookList
     *
     * @return facebookList
     **/

    public List<LeaderboardDataFacebookListItem> getFacebookList() {
        return facebookList;
    }

    public void setFacebookList(List<LeaderboardDataFacebookListItem> facebookList) {
        this.facebookList = facebookList;
    }

    /**
     * Get next5career
     *
     * @return next5career
     **/

    public List<LeaderboardDataNext5careerItem> getNext5career() {
        return next5career;
    }

    public void setNext5career(List<LeaderboardDataNext5careerItem> next5career) {
        this.next5career = next5career;
    }

    /**
     * Get next5idCorporate
     *
     * @return next5idCorporate
     **/

    public List<LeaderboardDataNext5idCorporateItem> getNext5idCorporate() {
        return next5idCorporate;
    }

    public void setNext5idCorporate(List<LeaderboardDataNext5idCorporateItem> next5idCorporate) {
        this.next5idCorporate = next5idCorporate;
    }


}
