/*
 * Describes an audio file by path and display name, and can be sent between components as a
 * Parcelable.
 */
package com.mitanix.mine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Mp3Info implements Parcelable {

    private String url;
    private String name;

    /**
     * Leaves both fields null; only url can be filled in later through setUrl, since name has no
     * setter.
     */
    public Mp3Info() {
    }

    public Mp3Info(String url, String name) {
        this.url = url;
        this.name = name;
    }

    /**
     * Reads url then name, matching the order used in writeToParcel.
     */
    protected Mp3Info(Parcel in) {
        url = in.readString();
        name = in.readString();
    }

    public static final Creator<Mp3Info> CREATOR = new Creator<Mp3Info>() {
        @Override
        public Mp3Info createFromParcel(Parcel in) {
            return new Mp3Info(in);
        }

        @Override
        public Mp3Info[] newArray(int size) {
            return new Mp3Info[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
    }
}
