/*
 * Read-only Gson mapping of one career-list entry: user id, first name, picture and total score.
 * totalScore is a boxed Integer, so a missing key leaves it null, and unboxing that null would
 * throw.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * One ranked user.
 */
public class LeaderboardDataCareerListItem {
    @SerializedName("idUser")
    private String idUser = null;
    @SerializedName("firstName")
    private String firstName = null;
    @SerializedName("profilePic")
    private String profilePic = null;
    @SerializedName("totalScore")
    private Integer totalScore = null;

    public String getIdUser() {
        return idUser;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public Integer getTotalScore() {
        return totalScore;
    }
}
