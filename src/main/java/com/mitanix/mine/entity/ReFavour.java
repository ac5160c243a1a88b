/*
 * Holds the values for a request about one referenced item, built in one of two shapes: user, ref
 * and idol ids with a type, or a token, type and ref id. Whichever fields a constructor leaves
 * unset stay null for the token or 0 for the ids, and the getters return those defaults.
 */
package com.mitanix.mine.entity;

public class ReFavour {
    private int use_id;
    private int ref_id;
    private int idol_id;

    public ReFavour(int use_id, int ref_id, int idol_id, String type) {
        this.use_id = use_id;
        this.ref_id = ref_id;
        this.idol_id = idol_id;
        this.type = type;
    }

    public int getUse_id() {
        return use_id;
    }

    public void setUse_id(int use_id) {
        this.use_id = use_id;
    }



    public int getIdol_id() {
        return idol_id;
    }

    public void setIdol_id(int idol_id) {
        this.idol_id = idol_id;
    }

    public ReFavour(String token, String type, int ref_id) {
        this.token = token;
        this.type = type;
        this.ref_id = ref_id;
    }

    private String token;
    private String type;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRef_id() {
        return ref_id;
    }

    public void setRef_id(int ref_id) {
        this.ref_id = ref_id;
    }
}
