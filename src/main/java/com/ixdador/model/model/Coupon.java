package com.ixdador.model.model;

/**
 * Gson model: GET /coupons/{code} reply. The app reads and writes none of its keys.
 */
public class Coupon {
}
