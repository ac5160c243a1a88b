/*
 * Carries a phone number and password for a login request, set only in the constructor.
 */
package com.mitanix.mine.entity;

public class UserLogin {

    private String phone;
    private String password;

    public UserLogin(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
