package com.ixdador.model.model;

/**
 * Gson model: an item of LeaderboardData idCorporateList. The app reads and writes none of its keys.
 */
public class LeaderboardDataIdCorporateListItem {
}
