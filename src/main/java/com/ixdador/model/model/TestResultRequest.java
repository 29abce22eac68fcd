package com.ixdador.model.model;

/**
 * Gson model: test details body. The app reads and writes none of its keys.
 */
public class TestResultRequest {
}
