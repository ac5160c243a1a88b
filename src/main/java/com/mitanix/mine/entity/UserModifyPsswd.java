/*
 * Pairs a phone number with a password; both are set only by the constructor.
 */
package com.mitanix.mine.entity;

public class UserModifyPsswd {

   private String phone ;

    public UserModifyPsswd(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    private String password ;
}
