/*
 * Holds a character's three image resource ids, one per mood (angry, neutral, happy), plus a
 * female flag. ChatPersonIcon shows the neutral image on setCharacter and switches to the angry or
 * happy image by answer status.
 */
package com.zensatra.rinapp.conversation;

public class CharacterConvo {

    private CharacterConvo() {
    }

    /**
     * The only way to build an instance, since the constructor is private; the public setters
     * still allow changes afterwards.
     */
    public static CharacterConvo newInstance(boolean female, int idAngry, int idNeutral, int idHappy) {
        CharacterConvo character = new CharacterConvo();
        character.setmIdAngry(idAngry);
        character.setmIdNeutral(idNeutral);
        character.setmIdHappy(idHappy);
        character.setFemale(female);

        return character;
    }

    public int getmIdAngry() {
        return mIdAngry;
    }

    public void setmIdAngry(int mIdAngry) {
        this.mIdAngry = mIdAngry;
    }

    public int getmIdNeutral() {
        return mIdNeutral;
    }

    public void setmIdNeutral(int mIdNeutral) {
        this.mIdNeutral = mIdNeutral;
    }

    public int getmIdHappy() {
        return mIdHappy;
    }

    public void setmIdHappy(int mIdHappy) {
        this.mIdHappy = mIdHappy;
    }

    /**
     * Package-private, so other classes in this package can also read or write these directly.
     */
    int mIdHappy, mIdNeutral, mIdAngry;

    public boolean isFemale() {
        return isFemale;
    }

    public void setFemale(boolean female) {
        isFemale = female;
    }

    boolean isFemale;
}
