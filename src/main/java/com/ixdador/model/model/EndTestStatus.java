package com.ixdador.model.model;

/**
 * Gson model: certificate test status replies. The app reads and writes none of its keys.
 */
public class EndTestStatus {
}
