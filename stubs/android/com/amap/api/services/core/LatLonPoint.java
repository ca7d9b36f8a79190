// Stand-in for the AMap search SDK's LatLonPoint (a latitude/longitude pair), written from its
// callers in this app (FindMainActivity, ChooseMapAddressActivity, the PoiSearch stand-in).
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
