package com.ixdador.model.model;

/**
 * Gson model: POST /certificates/jobs/user body. The app reads and writes none of its keys.
 */
public class JobRequest {
}
