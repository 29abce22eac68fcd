package com.ixdador.model.model;

/**
 * Gson model: POST /sendmail body and GET /html reply. The app reads and writes none of its keys.
 */
public class Email {
}
