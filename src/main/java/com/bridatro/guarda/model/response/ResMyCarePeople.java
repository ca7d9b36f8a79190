/*
 * Models one row of the care lists for a multi-type adapter. The default item type 1 is a person
 * row, either the user's own or a friend's, and it carries identity, device state (network,
 * battery) and the last position with its time. The int constructor builds a placeholder row, such
 * as the unlock row, that holds no person data.
 */
package com.bridatro.guarda.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A person in the care lists: the user's own row, a friend, or (itemType 2) the unlock row.
 */
public class ResMyCarePeople implements MultiItemEntity {
    /**
     * FriendsListManager.addAll keys friends by this value, so a later entry with the same cid
     * replaces the earlier one in place.
     */
    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    private String network;
    private String position;
    /**
     * This defaults to 0 when the server leaves it out.
     */
    private int battery;
    private double lat;
    private double lng;
    private long time;
    private boolean special;
    private boolean isUser;
    /**
     * getItemType returns this value, and the adapter uses it to choose the row layout.
     * setItemType can change it after the object is built.
     */
    private int itemType = 1;

    public ResMyCarePeople() {
    }

    /**
     * The row built here has null strings and zero numbers, so it should not be read as a person.
     */
    public ResMyCarePeople(int itemType) {
        this.itemType = itemType;
    }

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getHeadicon() { return headicon; }
    public void setHeadicon(String headicon) { this.headicon = headicon; }
    public String getNetwork() { return network; }
    public void setNetwork(String network) { this.network = network; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public int getBattery() { return battery; }
    public void setBattery(int battery) { this.battery = battery; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public boolean getSpecial() { return special; }
    public void setSpecial(boolean special) { this.special = special; }
    /**
     * This is true only for the row of the logged-in user, which separates it from friend rows.
     */
    public boolean getIsUser() { return isUser; }
    public void setIsUser(boolean isUser) { this.isUser = isUser; }

    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
}
