package com.bridatro.guarda.model.response;

/**
 * One product of the unlock screen (GET payment). recommend is the server's pick and, on the
 * screen, also the selection highlight.
 */
public class ResPayment {
    private String pro_id;
    private String name;
    private String price;
    private boolean recommend;

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
