/*
 * Holds a story's title and body text and carries them across Android components as a Parcelable,
 * writing and reading title first, then story.
 */
package com.zensatra.rinapp.comprehension.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ComprehensionStory implements Parcelable {

    /**
     * Private, so only CREATOR rebuilds a story from a Parcel.
     */
    private ComprehensionStory(Parcel in) {
        mTitle = in.readString();
        mStory = in.readString();
    }

    public static final Creator<ComprehensionStory> CREATOR = new Creator<ComprehensionStory>() {
        @Override
        public ComprehensionStory createFromParcel(Parcel in) {
            return new ComprehensionStory(in);
        }

        @Override
        public ComprehensionStory[] newArray(int size) {
            return new ComprehensionStory[size];
        }
    };

    public ComprehensionStory(String title, String story) {
        mTitle = title;
        mStory = story;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getStory() {
        return mStory;
    }

    /**
     * Set only by the constructors and never changed afterwards, as no setters exist.
     */
    private String mTitle, mStory;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mStory);
    }
}
