package com.ixdador.model.model;

/**
 * Gson model: OffLineModelData user. The app reads and writes none of its keys.
 */
public class OffLineModelDataUser {
}
