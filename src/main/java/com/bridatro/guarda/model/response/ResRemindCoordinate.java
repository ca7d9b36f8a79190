/*
 * Stores a place reminder and makes it Parcelable so that it can travel in Intent extras and
 * Bundles. writeToParcel and the Parcel constructor handle the same seven fields in the same
 * order: id, title, desc, address, lng, lat, and the friend list. The no-arg constructor and the
 * setters serve plain construction and JSON binding.
 */
package com.bridatro.guarda.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A place reminder (geofence): a titled place and the friends whose arrival there is reported.
 */
public class ResRemindCoordinate implements Parcelable {
    private long geo_id;
    private String title;
    private String desc;
    private String address;
    private double lng;
    private double lat;
    /**
     * This starts as an empty list, so getFriends is not null for objects built with the no-arg
     * constructor unless setFriends(null) is called.
     */
    private List<String> friends = new ArrayList<>();

    public ResRemindCoordinate() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side alone shifts every later read.
     */
    protected ResRemindCoordinate(Parcel in) {
        geo_id = in.readLong();
        title = in.readString();
        desc = in.readString();
        address = in.readString();
        // Longitude is read before latitude, matching the write order and not the field order.
        lng = in.readDouble();
        lat = in.readDouble();
        // If a null list was written, this gives null back rather than an empty list.
        friends = in.createStringArrayList();
    }

    /**
     * Parcel and Bundle use CREATOR to rebuild instances, for example when the reminder is passed
     * between screens.
     */
    public static final Creator<ResRemindCoordinate> CREATOR = new Creator<ResRemindCoordinate>() {
        @Override
        public ResRemindCoordinate createFromParcel(Parcel in) {
            return new ResRemindCoordinate(in);
        }

        @Override
        public ResRemindCoordinate[] newArray(int size) {
            return new ResRemindCoordinate[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no special objects, such as file descriptors, are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor.
        dest.writeLong(geo_id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(address);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeStringList(friends);
    }

    public long getGeo_id() { return geo_id; }
    public void setGeo_id(long geo_id) { this.geo_id = geo_id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public List<String> getFriends() { return friends; }
    public void setFriends(List<String> friends) { this.friends = friends; }
}
