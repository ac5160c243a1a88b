/*
 * Holds a response with an ok flag, a boolean data result and a message.
 */
package com.mitanix.mine.entity;

public class ResultUse {

    private boolean ok;
    private boolean data;
    private String msg;

    public boolean isOk() {
        return ok;
    }

    public boolean isData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
