/*
 * Holds a response with an ok flag and a list of MusicUse items.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class Advertisement {

    private boolean ok;
    private List<MusicUse> data;

    public boolean isOk() {
        return ok;
    }

    public List<MusicUse> getData() {
        return data;
    }
}
