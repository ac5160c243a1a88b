/*
 * Holds the same profile fields as ResultIdol's data except the nick: head image URL, signature,
 * and the fan, follow, music, melody and lyric counters.
 */
package com.mitanix.mine.entity;

public class ResultInfo {

    private boolean ok;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String head_url;
        private String sign;
        /**
         * The counters are primitives, so an unset value reads as 0.
         */
        private int fans_count;
        private int follow_count;
        private int music_count;
        private int melody_count;
        private int lyric_count;

        public String getHead_url() {
            return head_url;
        }

        public String getSign() {
            return sign;
        }

        public int getFans_count() {
            return fans_count;
        }

        public int getFollow_count() {
            return follow_count;
        }

        public int getMusic_count() {
            return music_count;
        }

        public int getMelody_count() {
            return melody_count;
        }

        public int getLyric_count() {
            return lyric_count;
        }
    }
}
