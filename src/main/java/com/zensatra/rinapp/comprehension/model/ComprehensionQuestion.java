/*
 * Holds one multiple-choice question (its text, option list, correct option and a type string) and
 * lets it pass between Android components as a Parcelable. The Parcel constructor must read the
 * fields in the same order writeToParcel writes them: question, options, correct option, type.
 */
package com.zensatra.rinapp.comprehension.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ComprehensionQuestion implements Parcelable {
    public ComprehensionQuestion(String question, List<String> options, String correctOption, String qnType) {
        mQuestion = question;
        mOptions = options;
        mCorrectOption = correctOption;
        mQnType = qnType;
    }

    /**
     * Reads in exactly the write order; reordering either side would silently swap the three
     * strings between fields.
     */
    protected ComprehensionQuestion(Parcel in) {
        mQuestion = in.readString();
        mOptions = in.createStringArrayList();
        mCorrectOption = in.readString();
        mQnType = in.readString();
    }

    public static final Creator<ComprehensionQuestion> CREATOR = new Creator<ComprehensionQuestion>() {
        @Override
        public ComprehensionQuestion createFromParcel(Parcel in) {
            return new ComprehensionQuestion(in);
        }

        @Override
        public ComprehensionQuestion[] newArray(int size) {
            return new ComprehensionQuestion[size];
        }
    };

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public String getQnType() {
        return mQnType;
    }

    public void setQnType(String qnType) {
        mQnType = qnType;
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public void setOptions(List<String> options) {
        mOptions = options;
    }

    public String getCorrectOption() {
        return mCorrectOption;
    }

    public void setCorrectOption(String correctOption) {
        mCorrectOption = correctOption;
    }

    /**
     * getOptions returns this same list object and the constructor stores the caller's list, so
     * changes made through either reference alter the question.
     */
    private String mQuestion, mQnType, mCorrectOption;
    private List<String> mOptions;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestion);
        // Written as a string list so createStringArrayList can rebuild it on the reading side.
        dest.writeStringList(mOptions);
        dest.writeString(mCorrectOption);
        dest.writeString(mQnType);
    }
}
