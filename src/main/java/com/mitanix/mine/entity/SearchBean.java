/*
 * Holds a search response split into four result blocks: music, lyric, melody and idol. Each block
 * is a DocsBean with a found count and a list of MusicUse docs.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class SearchBean {

    private boolean ok;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DocsBean music;
        private DocsBean lyric;
        private DocsBean melody;
        private DocsBean idol;

        public DocsBean getMusic() {
            return music;
        }

        public DocsBean getLyric() {
            return lyric;
        }

        public DocsBean getMelody() {
            return melody;
        }

        public DocsBean getIdol() {
            return idol;
        }
    }

    public static class DocsBean {
        /**
         * numFound is kept separately from docs, so it is not derived from the list's size here.
         */
        private int numFound;
        private List<MusicUse> docs;

        public int getNumFound() {
            return numFound;
        }

        public List<MusicUse> getDocs() {
            return docs;
        }
    }
}
