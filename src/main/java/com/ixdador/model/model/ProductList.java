package com.ixdador.model.model;

/**
 * Gson model: GET /products reply. The app reads and writes none of its keys.
 */
public class ProductList {
}
