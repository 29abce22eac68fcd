package com.ixdador.model.model;

/**
 * Gson model: LeaderboardData user. The app reads and writes none of its keys.
 */
public class LeaderboardDataUser {
}
