/*
 * Maps an activity-list response: an ok flag and a list of entries, each with a name and an
 * activity URL, all readable only through getters.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class ActivityBean {

    private boolean ok;
    private List<ActivityInfo> data;

    public boolean isOk() {
        return ok;
    }

    public List<ActivityInfo> getData() {
        return data;
    }

    public static class ActivityInfo {
        private String name;
        private String activity_url;

        public String getName() {
            return name;
        }

        public String getActivity_url() {
            return activity_url;
        }
    }
}
