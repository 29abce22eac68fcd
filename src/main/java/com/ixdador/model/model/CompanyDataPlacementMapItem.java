package com.ixdador.model.model;

/**
 * Gson model: an item of CompanyData placementMap. The app reads and writes none of its keys.
 */
public class CompanyDataPlacementMapItem {
}
