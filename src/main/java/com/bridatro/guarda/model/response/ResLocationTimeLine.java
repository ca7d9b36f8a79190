package com.bridatro.guarda.model.response;

/**
 * One entry of track/timeline: when a position was stored and its address.
 */
public class ResLocationTimeLine {
    private long time;
    private String address;

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
