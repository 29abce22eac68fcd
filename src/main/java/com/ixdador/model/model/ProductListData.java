/*
 * Gson wrapper whose JSON results array becomes a list of ProductListDataResultsItem; a missing
 * key leaves it null, not empty, and the getter returns the held list.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListData {
    @SerializedName("results")
    private List<ProductListDataResultsItem> results = null;

    /**
     * Get results
     *
     * @return results
     **/

    public List<ProductListDataResultsItem> getResults() {
        return results;
    }

    public void setResults(List<ProductListDataResultsItem> results) {
        this.results = results;
    }


}
