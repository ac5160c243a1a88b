/*
 * Holds a response whose data carries one music result block, reusing SearchBean.DocsBean for its
 * count and its MusicUse list.
 */
package com.mitanix.mine.entity;

public class ChannelSongBean {

    private boolean ok;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private SearchBean.DocsBean music;

        public SearchBean.DocsBean getMusic() {
            return music;
        }
    }
}
