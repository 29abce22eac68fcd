/*
 * Holds one accuracy record: a title, attempted and correct counts, a derived percentage, and
 * optional graph values. It is Parcelable so it can travel in bundles and intents. The percentage
 * is computed only in the first constructor, and the count setters do not recompute it.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.zensatra.rinapp.mainPackage.progress.accuracy;

import android.os.Parcel;
import android.os.Parcelable;

public class AccuracyData implements Parcelable {

    private float mPercentage;
    private float[] mPolyGraphValues;
    private int mTotalQuestionAttempted;
    private int mTotalCorrentAnswers;
    private String mTitle;

    public AccuracyData(String title, int totalQuestionAttempted, int totalCorrectAnswers) {
        // Raises the attempted count to at least the correct count, so the percentage never
        // exceeds 100; for example, 12 correct of 10 becomes 12 of 12, which is 100%.
        totalQuestionAttempted = totalCorrectAnswers > totalQuestionAttempted ? totalCorrectAnswers : totalQuestionAttempted;
        this.mTitle = title;
        // For 3 correct of 4 this is 75; with both counts 0 it is 0/0f, which is NaN, and
        // getPercentage reports that as 0.
        mPercentage = (totalCorrectAnswers / (float) totalQuestionAttempted) * 100f;
        mTotalQuestionAttempted = totalQuestionAttempted;
        mTotalCorrentAnswers = totalCorrectAnswers;
    }

    public AccuracyData(Parcel in) {
        // The read order must match the write order in writeToParcel exactly.
        mPercentage = in.readFloat();
        // createFloatArray gives null when a null array was written, so the graph values may be
        // null after unparceling.
        mPolyGraphValues = in.createFloatArray();
        mTotalQuestionAttempted = in.readInt();
        mTotalCorrentAnswers = in.readInt();
        mTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mPercentage);
        dest.writeFloatArray(mPolyGraphValues);
        dest.writeInt(mTotalQuestionAttempted);
        dest.writeInt(mTotalCorrentAnswers);
        dest.writeString(mTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccuracyData> CREATOR = new Creator<AccuracyData>() {
        @Override
        public AccuracyData createFromParcel(Parcel in) {
            return new AccuracyData(in);
        }

        @Override
        public AccuracyData[] newArray(int size) {
            return new AccuracyData[size];
        }
    };

    public float getPercentage() {
        return Float.isNaN(mPercentage) ? 0 : mPercentage;
    }

    public float[] getPolyGraphValues() {
        return mPolyGraphValues;
    }

    public void setPolyGraphValues(float[] mPolyGraphValues) {
        this.mPolyGraphValues = mPolyGraphValues;
    }

    public int getTotalQuestionAttempted() {
        return mTotalQuestionAttempted;
    }

    public void setTotalQuestionAttempted(int mTotalQuestions) {
        this.mTotalQuestionAttempted = mTotalQuestions;
    }

    public int getTotalCorrentAnswers() {
        return mTotalCorrentAnswers;
    }

    public void setTotalCorrentAnswers(int totalCorrectAnswers) {
        this.mTotalCorrentAnswers = totalCorrectAnswers;
    }

    public String getTitle() {
        return mTitle;
    }
}
