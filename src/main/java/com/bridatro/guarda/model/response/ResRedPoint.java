package com.bridatro.guarda.model.response;

/**
 * center/red_point: counts of friend applications (fapply), system messages (sys_msg) and
 * location messages (geo_msg). getInstance() holds the last counts fetched.
 */
public class ResRedPoint {
    private static final ResRedPoint instance = new ResRedPoint();

    private int fapply;
    private int sys_msg;
    private int geo_msg;

    public static ResRedPoint getInstance() {
        return instance;
    }

    public void setRedPointFromResRedPoint(ResRedPoint ret) {
        fapply = ret.fapply;
        sys_msg = ret.sys_msg;
        geo_msg = ret.geo_msg;
    }

    public int getFapply() { return fapply; }
    public void setFapply(int fapply) { this.fapply = fapply; }
    public int getSys_msg() { return sys_msg; }
    public void setSys_msg(int sys_msg) { this.sys_msg = sys_msg; }
    public int getGeo_msg() { return geo_msg; }
    public void setGeo_msg(int geo_msg) { this.geo_msg = geo_msg; }
}
