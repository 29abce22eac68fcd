/*
 * Maps one user entry: a name, an id, an admin flag, two string lists, a member count, a profile
 * picture string, and nested skill and current-score objects. Gson fills each field from its
 * annotated key and leaves missing keys null. The nested objects are built from
 * GroupResponseDataUsersItemSkill and GroupResponseDataUsersItemScoresCurrent. It has the same
 * fields and keys as GroupRequestUsersItem but is a separate type, so converting between them
 * means copying each field, nested objects included.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupResponseDataUsersItem {
  @SerializedName("name")
  private String name = null;

  @SerializedName("idUser")
  private String idUser = null;

  @SerializedName("isAdmin")
  private Boolean isAdmin = null;

  @SerializedName("idfcm")
  private List<String> idfcm = null;

  @SerializedName("badges")
  private List<String> badges = null;

  /**
   * member_count is a string on the wire and here; parse it before any arithmetic, allowing for
   * null or non-numeric text.
   */
  @SerializedName("member_count")
  private String memberCount = null;

  @SerializedName("profilePic")
  private String profilePic = null;

  @SerializedName("skill")
  private GroupResponseDataUsersItemSkill skill = null;

  @SerializedName("scoresCurrent")
  private GroupResponseDataUsersItemScoresCurrent scoresCurrent = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIdUser() {
    return idUser;
  }

  public void setIdUser(String idUser) {
    this.idUser = idUser;
  }

  public Boolean getIsAdmin() {
    return isAdmin;
  }

  public void setIsAdmin(Boolean isAdmin) {
    this.isAdmin = isAdmin;
  }

  public List<String> getIdfcm() {
    return idfcm;
  }

  public void setIdfcm(List<String> idfcm) {
    this.idfcm = idfcm;
  }

  public List<String> getBadges() {
    return badges;
  }

  public void setBadges(List<String> badges) {
    this.badges = badges;
  }

  public String getMemberCount() {
    return memberCount;
  }

  public void setMemberCount(String memberCount) {
    this.memberCount = memberCount;
  }

  public String getProfilePic() {
    return profilePic;
  }

  public void setProfilePic(String profilePic) {
    this.profilePic = profilePic;
  }

  public GroupResponseDataUsersItemSkill getSkill() {
    return skill;
  }

  public void setSkill(GroupResponseDataUsersItemSkill skill) {
    this.skill = skill;
  }

  public GroupResponseDataUsersItemScoresCurrent getScoresCurrent() {
    return scoresCurrent;
  }

  public void setScoresCurrent(GroupResponseDataUsersItemScoresCurrent scoresCurrent) {
    this.scoresCurrent = scoresCurrent;
  }

}
