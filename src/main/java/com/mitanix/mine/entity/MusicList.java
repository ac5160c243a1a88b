/*
 * Holds a response with an ok flag, a message and a list of MusicUse items.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class MusicList {

    private boolean ok;
    private String msg;
    private List<MusicUse> data;

    public boolean isOk() {
        return ok;
    }

    public String getMsg() {
        return msg;
    }

    public List<MusicUse> getData() {
        return data;
    }
}
