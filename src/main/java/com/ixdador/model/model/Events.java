package com.ixdador.model.model;

/**
 * Gson model: PUT /event/{iduser} body, also kept in TinyDB. The app reads and writes none of its keys.
 */
public class Events {
}
