package com.ixdador.model.model;

/**
 * Gson model: transaction reply. The app reads and writes none of its keys.
 */
public class TransactionResponse {
}
