/*
 * Gson model for four Boolean flags (listen, sound, speak and vibration) plus a name string; each
 * accessor only reads or writes one field.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class OffLineModelDataUserSettings {
    /**
     * Boxed Boolean: a missing key leaves null, which is neither true nor false, and if
     * (getListen()) then throws NullPointerException, whereas Boolean.TRUE.equals(getListen())
     * treats null as false.
     */
    @SerializedName("listen")
    private Boolean listen = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("sound")
    private Boolean sound = null;

    @SerializedName("speak")
    private Boolean speak = null;

    @SerializedName("vibration")
    private Boolean vibration = null;

    /**
     * Get listen
     *
     * @return listen
     **/

    public Boolean getListen() {
        return listen;
    }

    public void setListen(Boolean listen) {
        this.listen = listen;
    }

    /**
     * Get name
     *
     * @return name
     **/

    public String getName() {
        return name;
    }

    /**
     * Stored as given, with no trimming or length check.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get sound
     *
     * @return sound
     **/

    public Boolean getSound() {
        return sound;
    }

    public void setSound(Boolean sound) {
        this.sound = sound;
    }

    /**
     * Get speak
     *
     * @return speak
     **/

    public Boolean getSpeak() {
        return speak;
    }

    public void setSpeak(Boolean speak) {
        this.speak = speak;
    }

    /**
     * Get vibration
     *
     * @return vibration
     **/

    public Boolean getVibration() {
        return vibration;
    }

    public void setVibration(Boolean vibration) {
        this.vibration = vibration;
    }


}
