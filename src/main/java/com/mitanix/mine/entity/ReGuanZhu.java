/*
 * Bundles a token, an idol id and an int follow value for a single request. All three are set at
 * construction and can be changed through setters. Nothing checks the values; follow may be any
 * int.
 */
package com.mitanix.mine.entity;

public class ReGuanZhu {
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIdol_id() {
        return idol_id;
    }

    public void setIdol_id(int idol_id) {
        this.idol_id = idol_id;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public ReGuanZhu(String token, int idol_id, int follow) {
        this.token = token;
        this.idol_id = idol_id;
        this.follow = follow;
    }
    private String token;
    private int idol_id;
    private int follow;
}
