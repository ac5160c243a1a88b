/*
 * Holds a token together with new nick, sign and gender values; all are set by the constructor and
 * none has an accessor.
 */
package com.mitanix.mine.entity;

public class UserModifyInfo {
    public UserModifyInfo(String token, String nick, String sign, String gender) {
        this.token = token;
        this.nick = nick;
        this.sign = sign;
        this.gender = gender;
    }

    private String token ;
    private String nick ;
    private String sign ;
    private String gender ;
}
