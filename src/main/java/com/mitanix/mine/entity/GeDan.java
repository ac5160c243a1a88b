/*
 * Holds a song-menu detail response: an ok flag plus data that pairs one Album.SongMenu header
 * with a list of MusicUse tracks.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class GeDan {

    private boolean ok;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Album.SongMenu detail;
        private List<MusicUse> list;

        public Album.SongMenu getDetail() {
            return detail;
        }

        public List<MusicUse> getList() {
            return list;
        }
    }
}
