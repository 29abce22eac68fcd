package com.ixdador.model.model;

/**
 * Gson model: POST /talk/generatetoken body and reply. The app reads and writes none of its keys.
 */
public class Token {
}
