/*
 * Holds profile values supplied in one constructor call: token, nick, sign, gender, college,
 * birthday, city and email, all kept as Strings.
 */
package com.mitanix.mine.entity;

public class UserBean {
    public UserBean(String token, String nick, String sign, String gender, String college, String birthday, String city, String email) {
        this.token = token;
        this.nick = nick;
        this.sign = sign;
        this.gender = gender;
        this.college = college;
        this.birthday = birthday;
        this.city = city;
        this.email = email;
    }

    private String token;
    private String nick;
    private String sign;
    private String gender;
    private String college;
    private String birthday;
    private String city;
    private String email ;

    /**
     * Prints every field, including the token and email, each wrapped in single quotes. A null
     * field appears as the text null inside the quotes, for example nick='null'.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "token='" + token + '\'' +
                ", nick='" + nick + '\'' +
                ", sign='" + sign + '\'' +
                ", gender='" + gender + '\'' +
                ", college='" + college + '\'' +
                ", birthday='" + birthday + '\'' +
                ", city='" + city + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
