/*
 * Holds a response with an ok flag and one MusicUse item.
 */
package com.mitanix.mine.entity;

public class MusicWorkDetail {

    private boolean ok;
    private MusicUse data;

    public boolean isOk() {
        return ok;
    }

    public MusicUse getData() {
        return data;
    }
}
