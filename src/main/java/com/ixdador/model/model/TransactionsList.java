package com.ixdador.model.model;

/**
 * Gson model: GET /transaction/status reply. The app reads and writes none of its keys.
 */
public class TransactionsList {
}
