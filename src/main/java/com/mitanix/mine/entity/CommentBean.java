/*
 * Holds a response with only an ok flag and a message.
 */
package com.mitanix.mine.entity;

public class CommentBean {

    private boolean ok;
    private String msg;

    public boolean isOk() {
        return ok;
    }

    public String getMsg() {
        return msg;
    }
}
