package com.ixdador.model.model;

/**
 * Gson model: an item of OffLineModelDataProgress tracks. The app reads and writes none of its keys.
 */
public class OffLineModelDataProgressTracksItem {
}
