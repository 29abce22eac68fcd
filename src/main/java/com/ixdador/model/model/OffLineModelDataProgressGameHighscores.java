/*
 * Gson model holding six boxed integer scores keyed by flip, interview, memorization, shuffle,
 * spelling and swipe; each getter and setter reads or writes one field with no bounds or ordering
 * checks, so a lower value can replace a higher one.
 */
package com.ixdador.model.model;

import com.google.gson.annotations.SerializedName;

public class OffLineModelDataProgressGameHighscores {
    /**
     * Boxed Integer: a missing key leaves null, and unboxing it, as in getFlip() + 1, throws
     * NullPointerException; a fractional JSON value fails the Gson parse.
     */
    @SerializedName("flip")
    private Integer flip = null;

    @SerializedName("interview")
    private Integer interview = null;

    @SerializedName("memorization")
    private Integer memorization = null;

    @SerializedName("shuffle")
    private Integer shuffle = null;

    @SerializedName("spelling")
    private Integer spelling = null;

    @SerializedName("swipe")
    private Integer swipe = null;

    /**
     * Get flip
     *
     * @return flip
     **/

    public Integer getFlip() {
        return flip;
    }

    /**
     * Overwrites unconditionally, so storing only a new best is up to the caller.
     */
    public void setFlip(Integer flip) {
        this.flip = flip;
    }

    /**
     * Get interview
     *
     * @return interview
     **/

    public Integer getInterview() {
        return interview;
    }

    public void setInterview(Integer interview) {
        this.interview = interview;
    }

    /**
     * Get memorization
     *
     * @return memorization
     **/

    public Integer getMemorization() {
        return memorization;
    }

    public void setMemorization(Integer memorization) {
        this.memorization = memorization;
    }

    /**
     * Get shuffle
     *
     * @return shuffle
     **/

    public Integer getShuffle() {
        return shuffle;
    }

    public void setShuffle(Integer shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Get spelling
     *
     * @return spelling
     **/

    public Integer getSpelling() {
        return spelling;
    }

    public void setSpelling(Integer spelling) {
        this.spelling = spelling;
    }

    /**
     * Get swipe
     *
     * @return swipe
     **/

    public Integer getSwipe() {
        return swipe;
    }

    public void setSwipe(Integer swipe) {
        this.swipe = swipe;
    }


}
