/*
 * Plain bean holding a single latitude and longitude, both doubles that stay 0.0 unless set.
 */
package com.bridatro.guarda.model.response;

/**
 * One stored position of track/position (newest first).
 */
public class ResTrackPosition {
    private double lat;
    private double lng;

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
}
