package com.ixdador.model.model;

/**
 * Gson model: POST /realtime body. The app reads and writes none of its keys.
 */
public class Realtime {
}
