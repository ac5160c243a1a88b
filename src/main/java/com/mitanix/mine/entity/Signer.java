/*
 * Holds a response with an ok flag and data holding two MusicUse lists, one under idols and one
 * under musics.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class Signer {

    private boolean ok;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MusicUse> idols;
        private List<MusicUse> musics;

        public List<MusicUse> getIdols() {
            return idols;
        }

        public List<MusicUse> getMusics() {
            return musics;
        }
    }
}
