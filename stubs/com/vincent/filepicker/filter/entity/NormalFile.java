// Stand-in for MultiType-FilePicker's NormalFile (com.vincent.filepicker, not served here): a
// picked file, handed back in a Parcelable list.
package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the path; the library's file entity also carries name, size and other fields.
 */
public class NormalFile implements Parcelable {

    private String path;

    public NormalFile(String path) {
        this.path = path;
    }

    protected NormalFile(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NormalFile> CREATOR = new Creator<NormalFile>() {
        @Override
        public NormalFile createFromParcel(Parcel in) {
            return new NormalFile(in);
        }

        @Override
        public NormalFile[] newArray(int size) {
            return new NormalFile[size];
        }
    };
}
