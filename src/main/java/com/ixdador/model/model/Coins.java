package com.ixdador.model.model;

/**
 * Gson model: POST /cointracker reply, GET /talk/getcoins reply and POST /products/redeemcoins body. The app reads and writes none of its keys.
 */
public class Coins {
}
