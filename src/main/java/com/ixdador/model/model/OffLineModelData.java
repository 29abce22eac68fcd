/*
 * Top-level Gson model that pairs two nested objects, the progress record under JSON key progress
 * and the user record under user; both start null and stay null when the key is absent, so check
 * before dereferencing.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class OffLineModelData {
    @SerializedName("progress")
    private OffLineModelDataProgress progress = null;

    @SerializedName("user")
    private OffLineModelDataUser user = null;

    /**
     * Get progress
     *
     * @return progress
     **/

    public OffLineModelDataProgress getProgress() {
        return progress;
    }

    public void setProgress(OffLineModelDataProgress progress) {
        this.progress = progress;
    }

    /**
     * Get user
     *
     * @return user
     **/

    public OffLineModelDataUser getUser() {
        return user;
    }

    public void setUser(OffLineModelDataUser user) {
        this.user = user;
    }

}
