package com.ixdador.model.model;

/**
 * Gson model: test details reply. The app reads and writes none of its keys.
 */
public class TestResultResponse {
}
