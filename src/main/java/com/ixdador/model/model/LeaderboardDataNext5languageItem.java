package com.ixdador.model.model;

/**
 * Gson model: an item of LeaderboardData next5language. The app reads and writes none of its keys.
 */
public class LeaderboardDataNext5languageItem {
}
