/*
 * Wraps the list of certificate items that Gson reads from the reply's data key.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's certificates.
 */
public class CertificateList {
    @SerializedName("data")
    private List<CertificateListDataItem> data = null;

    /**
     * Returns null if the reply has no data key.
     */
    public List<CertificateListDataItem> getData() {
        return data;
    }
}
