/*
 * Answers a search by phone: is_friend says whether the number belongs to a friend, and frid,
 * nickname, address and coordinates describe that friend's last position. Each field is reached
 * only through its getter and setter.
 */
package com.bridatro.guarda.model.response;

/**
 * The answer of track/lookfor: whether the searched phone is a friend, and if so where it was last.
 */
public class ResTraceLookFor {
    private boolean is_friend;
    private String frid;
    private String phone;
    private String nickname;
    private String address;
    /**
     * Both coordinates stay 0.0 when the server omits them. Check is_friend before placing a
     * marker.
     */
    private double lat;
    private double lng;

    public boolean isIs_friend() { return is_friend; }
    public void setIs_friend(boolean is_friend) { this.is_friend = is_friend; }
    public String getFrid() { return frid; }
    public void setFrid(String frid) { this.frid = frid; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
}
