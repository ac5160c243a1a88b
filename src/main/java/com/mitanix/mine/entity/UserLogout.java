/*
 * Carries only a token, set once by the constructor and exposed through no accessor.
 */
package com.mitanix.mine.entity;

public class UserLogout {
    private String token;

    public UserLogout(String token) {
        this.token = token;
    }
}
