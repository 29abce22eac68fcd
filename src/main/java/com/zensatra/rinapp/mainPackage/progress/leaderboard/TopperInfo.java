package com.zensatra.rinapp.mainPackage.progress.leaderboard;

/**
 * One user of a leaderboard list as the server sends it: id, first name, picture and total score.
 */
public class TopperInfo {

    private String id;
    private String firstName;
    private String pic;
    private Integer totalScore;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }
}
