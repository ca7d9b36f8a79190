// Stand-in for the AMap map SDK's MyLocationStyle: how the map stand-in draws the device's own
// position (fill and stroke colours, stroke width). Interval, icon, type and anchor are accepted
// and have no effect: the stand-in hands on every fix and draws the position as a plain dot.
package com.amap.api.maps.model;

import android.graphics.Color;

public class MyLocationStyle {
    private int radiusFillColor = Color.argb(40, 0, 0, 180);
    private float strokeWidth = 2;
    private int strokeColor = Color.rgb(3, 145, 255);

    public MyLocationStyle interval(long interval) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        return this;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
