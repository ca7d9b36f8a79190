package com.bridatro.guarda.model.response;

/** A friend as listed by center/care_list; hide 1 (the server sends true) = the user hides its position from this friend. */
public class ResCareList {
    private String cid;
    private String nickname;
    private String phone;
    private String headicon;
    private int hide;

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getHeadicon() { return headicon; }
    public void setHeadicon(String headicon) { this.headicon = headicon; }
    public int getHide() { return hide; }
    public void setHide(int hide) { this.hide = hide; }
}
