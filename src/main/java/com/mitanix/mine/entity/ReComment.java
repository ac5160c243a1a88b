/*
 * Carries a token, type, reference id and content for a comment request. The fields are set once
 * in the constructor and have no getters.
 */
package com.mitanix.mine.entity;

public class ReComment {

    private String token;
    private String type;
    private int ref_id;
    private String content;

    public ReComment(String token, String type, int ref_id, String content) {
        this.token = token;
        this.type = type;
        this.ref_id = ref_id;
        this.content = content;
    }
}
