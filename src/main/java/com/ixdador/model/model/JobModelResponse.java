package com.ixdador.model.model;

/**
 * Gson model: GET /certificates/jobs reply. The app reads and writes none of its keys.
 */
public class JobModelResponse {
}
