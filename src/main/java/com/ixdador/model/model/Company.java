package com.ixdador.model.model;

/**
 * Gson model: GET /corp/{key} and /corp/company/{idCorporate} reply. The app reads and writes none of its keys.
 */
public class Company {
}
