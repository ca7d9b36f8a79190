/*
 * Plain bean of two strings, nickname and phone, each reached only through its getter and setter.
 */
package com.bridatro.guarda.model.response;

/** An emergency contact (center/contact). */
public class ResContactPeople {
    private String nickname;
    private String phone;

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
