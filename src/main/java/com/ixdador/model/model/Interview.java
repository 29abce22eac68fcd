package com.ixdador.model.model;

/**
 * Gson model: interview token reply. The app reads and writes none of its keys.
 */
public class Interview {
}
