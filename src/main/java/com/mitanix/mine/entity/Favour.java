/*
 * Holds a response with an ok flag, a message and a data object reporting two booleans, fav and
 * follow, each false unless set.
 */
package com.mitanix.mine.entity;

public class Favour {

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
        private boolean fav;
        private boolean follow;

        public boolean isFav() {
            return fav;
        }

        public boolean isFollow() {
            return follow;
        }
    }
}
