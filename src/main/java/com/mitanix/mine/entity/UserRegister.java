/*
 * Carries a phone number, password and device id for a registration request; the fields are set
 * once and have no getters.
 */
package com.mitanix.mine.entity;

public class UserRegister {

    private String phone;
    private String password;
    private String device_id;

    public UserRegister(String phone, String password, String device_id) {
        this.phone = phone;
        this.password = password;
        this.device_id = device_id;
    }
}
