package com.ixdador.model.model;

/**
 * Gson model: an item of CompanyData custom_field. The app reads and writes none of its keys.
 */
public class CompanyDataCustomFieldItem {
}
