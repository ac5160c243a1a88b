/*
 * Holds a response with an ok flag and a single string data value.
 */
package com.mitanix.mine.entity;

public class UpLoadIcon {

    private boolean ok;
    private String data;

    public boolean isOk() {
        return ok;
    }

    public String getData() {
        return data;
    }
}
