package com.ixdador.model.model;

/**
 * Gson model: test question body and reply. The app reads and writes none of its keys.
 */
public class Questions {
}
