package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /leaderboard and /leaderboard/percentage.
 */
public class Leaderboard {
    @SerializedName("data")
    private LeaderboardData data = null;

    public LeaderboardData getData() {
        return data;
    }
}
