package com.ixdador.model.model;

/**
 * Gson model: GET /multiplayer/user reply. The app reads and writes none of its keys.
 */
public class GroupUserResponse {
}
