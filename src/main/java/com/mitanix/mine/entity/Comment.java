/*
 * Holds a comment-list response: an ok flag and a list of comments. Each comment has the author's
 * nick, the head image URL, the text and a creation time kept as a string.
 */
package com.mitanix.mine.entity;

import java.util.List;

public class Comment {

    private boolean ok;
    private List<CommentInfo> data;

    public boolean isOk() {
        return ok;
    }

    public List<CommentInfo> getData() {
        return data;
    }

    public static class CommentInfo {
        private String nick;
        private String head_url;
        private String content;
        private String create_time;

        public String getNick() {
            return nick;
        }

        public String getHead_url() {
            return head_url;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
