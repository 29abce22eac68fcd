package com.ixdador.model.model;

/**
 * Gson model: GET /sync/{id} reply. The app reads and writes none of its keys.
 */
public class OffLineModel {
}
