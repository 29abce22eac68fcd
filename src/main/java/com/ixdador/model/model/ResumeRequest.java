package com.ixdador.model.model;

/**
 * Gson model: resume body. The app reads and writes none of its keys.
 */
public class ResumeRequest {
}
