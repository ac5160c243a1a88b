/*
 * Holds a response with an ok flag and a list of MusicUse items. The nested Idol type, with id,
 * nick, sign and head URL strings, is not the element type of that list.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class IdolList {

    private boolean ok;
    private List<MusicUse> data;

    public boolean isOk() {
        return ok;
    }

    public List<MusicUse> getData() {
        return data;
    }

    public static class Idol {
        private String id;
        private String nick;
        private String sign;
        private String head_url;

        public String getId() {
            return id;
        }

        public String getNick() {
            return nick;
        }

        public String getSign() {
            return sign;
        }

        public String getHead_url() {
            return head_url;
        }
    }
}
