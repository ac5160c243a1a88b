/*
 * Holds a channel-list response: an ok flag and a list of channels, each with a name, a cover URL
 * and a sub-category string, read through getters.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class ChannelBean {

    private boolean ok;
    private List<ChannelInfo> data;

    public boolean isOk() {
        return ok;
    }

    public List<ChannelInfo> getData() {
        return data;
    }

    public static class ChannelInfo {
        private String name;
        private String cover_url;
        private String sub_category;

        public String getName() {
            return name;
        }

        public String getCover_url() {
            return cover_url;
        }

        public String getSub_category() {
            return sub_category;
        }
    }
}
