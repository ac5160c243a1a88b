/*
 * Holds a response with an ok flag and one data object that carries a cover URL and a feeling
 * text, exposed through getters only.
 */
package com.mitanix.mine.entity;

public class AddBean {

    private boolean ok;
    private DataBean data;

    public boolean isOk() {
        return ok;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String cover_url;
        private String feeling;

        public String getCover_url() {
            return cover_url;
        }

        public String getFeeling() {
            return feeling;
        }
    }
}
