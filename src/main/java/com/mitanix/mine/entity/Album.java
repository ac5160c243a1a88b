/*
 * Holds a response with an ok flag and a list of song menus. Each menu carries an id, a cover
 * picture URL and a track count, and can be passed between components as a Parcelable.
 */
package com.mitanix.mine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Album {

    private boolean ok;
    private List<SongMenu> data;

    public boolean isOk() {
        return ok;
    }

    public List<SongMenu> getData() {
        return data;
    }

    public static class SongMenu implements Parcelable {
        private int id;
        private String album_pic;
        private int tracks;

        /**
         * Reads fields in the same order that writeToParcel writes them: id, album_pic, tracks.
         * Changing one order without the other scrambles the values.
         */
        protected SongMenu(Parcel in) {
            id = in.readInt();
            album_pic = in.readString();
            tracks = in.readInt();
        }

        /**
         * Android looks up this static CREATOR field to rebuild SongMenu objects and arrays from a
         * Parcel.
         */
        public static final Creator<SongMenu> CREATOR = new Creator<SongMenu>() {
            @Override
            public SongMenu createFromParcel(Parcel in) {
                return new SongMenu(in);
            }

            @Override
            public SongMenu[] newArray(int size) {
                return new SongMenu[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getAlbum_pic() {
            return album_pic;
        }

        public int getTracks() {
            return tracks;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(album_pic);
            dest.writeInt(tracks);
        }
    }
}
