package com.bridatro.guarda.model;

/**
 * One row of the Me tab menu (and of the settings list). itemId is the row id the click
 * switches match on; img/name are the icon and title resources. The unlock row (id 1) uses
 * imgJiesou/jiesuo_name and shows isvip with vip_expired_at.
 */
public class UserCenter {
    public int itemId;
    public boolean isvip;
    public int img;
    public int name;
    public int imgJiesou;
    public int jiesuo_name;
    public String vip_expired_at;

    public UserCenter() {
    }

    public UserCenter(int itemId, boolean isvip, int img, int name) {
        this.itemId = itemId;
        this.isvip = isvip;
        this.img = img;
        this.name = name;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setImgJiesou(int imgJiesou) {
        this.imgJiesou = imgJiesou;
    }

    public void setJiesuo_name(int jiesuo_name) {
        this.jiesuo_name = jiesuo_name;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public void setVip_expired_at(String vip_expired_at) {
        this.vip_expired_at = vip_expired_at;
    }
}
