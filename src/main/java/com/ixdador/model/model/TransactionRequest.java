package com.ixdador.model.model;

/**
 * Gson model: POST /certificates/transaction body. The app reads and writes none of its keys.
 */
public class TransactionRequest {
}
