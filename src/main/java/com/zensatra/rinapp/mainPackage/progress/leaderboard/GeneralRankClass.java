/*
 * Holds one leaderboard row as five strings set one by one. Rank, name and score can be read back
 * here, while id and pic have setters only.
 */
package com.zensatra.rinapp.mainPackage.progress.leaderboard;

/**
 * One row of the leaderboard list below the podium, with everything already as text.
 */
public class GeneralRankClass {

    /**
     * The rank is kept as given and is not worked out in this class.
     */
    private String rank;
    private String id;
    private String name;
    private String pic;
    private String score;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
