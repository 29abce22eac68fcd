package com.ixdador.model.model;

/**
 * Gson model: multiplayer group reply. The app reads and writes none of its keys.
 */
public class GroupResponse {
}
