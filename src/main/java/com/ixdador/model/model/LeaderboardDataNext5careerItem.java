package com.ixdador.model.model;

/**
 * Gson model: an item of LeaderboardData next5career. The app reads and writes none of its keys.
 */
public class LeaderboardDataNext5careerItem {
}
