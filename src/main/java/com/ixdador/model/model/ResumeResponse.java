package com.ixdador.model.model;

/**
 * Gson model: resume reply. The app reads and writes none of its keys.
 */
public class ResumeResponse {
}
