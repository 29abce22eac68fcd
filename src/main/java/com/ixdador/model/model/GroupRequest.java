package com.ixdador.model.model;

/**
 * Gson model: multiplayer group request body. The app reads and writes none of its keys.
 */
public class GroupRequest {
}
