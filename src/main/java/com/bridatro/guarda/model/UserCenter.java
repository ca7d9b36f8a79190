package com.bridatro.guarda.model;

/**
 * One row of the Me tab menu (and of the settings list). itemName is the row id the click
 * switches match on; img/name are the icon and title resources. The unlock row (id 1) uses
 * imgJiesou/jiesuo_name and shows isvip with vip_expired_at.
 */
public class UserCenter {
    public int itemName;
    public boolean isvip;
    public int img;
    public int name;
    public int imgJiesou;
    public int jiesuo_name;
    public String vip_expired_at;

    public UserCenter() {
    }

    public UserCenter(int itemName, boolean isvip, int img, int name) {
        this.itemName = itemName;
        this.isvip = isvip;
        this.img = img;
        this.name = name;
    }

    public int getItemName() {
        return itemName;
    }

    public void setItemName(int itemName) {
        this.itemName = itemName;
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
