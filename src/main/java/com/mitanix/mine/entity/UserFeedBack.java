/*
 * Pairs a token with feedback content text; both are set only by the constructor.
 */
package com.mitanix.mine.entity;

public class UserFeedBack {
   private String token;

    public UserFeedBack(String token, String content) {
        this.token = token;
        this.content = content;
    }
    private String content;

}
