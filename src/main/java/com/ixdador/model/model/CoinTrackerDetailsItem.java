package com.ixdador.model.model;

/**
 * Gson model: an item of CoinTracker details. The app reads and writes none of its keys.
 */
public class CoinTrackerDetailsItem {
}
