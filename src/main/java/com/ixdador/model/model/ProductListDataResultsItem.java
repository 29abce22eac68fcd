package com.ixdador.model.model;

/**
 * Gson model: an item of ProductListData results. The app reads and writes none of its keys.
 */
public class ProductListDataResultsItem {
}
