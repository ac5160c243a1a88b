/*
 * Wraps a response made of an ok flag and a DataBean that holds three MusicUse lists named music,
 * melody and lyric. data and each of the lists stay null until a setter assigns them, so callers
 * must check before iterating.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class ResultWorks {

    private boolean ok;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * DataBean is a non-static inner class, so each instance is bound to an enclosing ResultWorks
     * and can only be created through one.
     */
    public class DataBean {
        private List<MusicUse> music;
        private List<MusicUse> melody;
        private List<MusicUse> lyric;

        public List<MusicUse> getMusic() {
            return music;
        }

        public void setMusic(List<MusicUse> music) {
            this.music = music;
        }

        public List<MusicUse> getMelody() {
            return melody;
        }

        public void setMelody(List<MusicUse> melody) {
            this.melody = melody;
        }

        public List<MusicUse> getLyric() {
            return lyric;
        }

        public void setLyric(List<MusicUse> lyric) {
            this.lyric = lyric;
        }

    }
}
