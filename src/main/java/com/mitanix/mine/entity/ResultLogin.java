/*
 * Holds a login response: an ok flag, a message, and the signed-in user's data. That data covers
 * id, phone, token, nick, gender, head image URL and eight counters.
 */
package com.mitanix.mine.entity;

public class ResultLogin {

    private boolean ok;
    private String msg;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The id and every counter are ints, so a missing value reads as 0 rather than null.
         */
        private int id;
        private String phone;
        private String token;
        private String nick;
        private String gender;
        private String head_url;
        private int fans_count;
        private int favo_count;
        private int follow_count;
        private int voting_count;
        private int work_count;
        private int lyric_count;
        private int melody_count;
        private int music_count;

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getToken() {
            return token;
        }

        public String getNick() {
            return nick;
        }

        public String getGender() {
            return gender;
        }

        public String getHead_url() {
            return head_url;
        }

        public int getFans_count() {
            return fans_count;
        }

        public int getFavo_count() {
            return favo_count;
        }

        public int getFollow_count() {
            return follow_count;
        }

        public int getVoting_count() {
            return voting_count;
        }

        public int getWork_count() {
            return work_count;
        }

        public int getLyric_count() {
            return lyric_count;
        }

        public int getMelody_count() {
            return melody_count;
        }

        public int getMusic_count() {
            return music_count;
        }
    }
}
