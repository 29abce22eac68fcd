package com.ixdador.model.model;

/**
 * Gson model: GET /course/certificate/status reply. The app reads and writes none of its keys.
 */
public class CourseCertificateResponse {
}
